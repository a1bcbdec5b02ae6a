/*
 * Shows a web page full screen inside a layout built entirely in code: a title bar with a close
 * button, a WebView body, a thin progress strip, and a bottom bar with back, refresh and forward
 * controls. onCreate reads the "url" and "title" extras, builds and wires every view, sets up the
 * WebView and loads the page; onPageFinished then swaps the back and forward backgrounds to match
 * the browsing history. Image uploads go through the static callback fields: a chrome client
 * stores the WebView's callback and opens a system chooser, and onActivityResult passes the picked
 * URI(s) back and clears the field. Page scripts can also reach the "android" object to open the
 * chooser or to hand a string back to the caller and close.
 */
package com.bravalio.platform.android.mafia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utility.AndroidBug5497Workaround;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

public class MafiaForumActivity extends Activity {
    /**
     * Request code given to startActivityForResult by both chooser launchers; onActivityResult
     * ignores any result that does not carry this value.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 144257;

    /**
     * 重点！！
     * 用于接收文件选择结果的变量
     */
    public static ValueCallback<Uri[]> uploadMessageAboveL = null;
    public static ValueCallback<String[]> uploadMessageK = null;
    /**
     * Single-URI callback stored by the openFileChooser overloads. Being static, it is shared by
     * every instance of this activity. onActivityResult serves it only when uploadMessageAboveL is
     * null, then resets it to null.
     */
    public static ValueCallback<Uri> uploadMessage = null;


    /**
     * Replaced in onCreate by the "title" extra, which is null when the extra is absent; a
     * TextView given null text shows nothing.
     */
    private String mTitle = "";
    private String mUrl = "";
    private TextView mTitleText = null;

    private ImageButton mBackButton = null;

    /**
     * These containers are both tap targets and the enabled or disabled indicator: onPageFinished
     * swaps their background drawables, while the icon views inside keep the same image.
     */
    private LinearLayout previousButtonBackgroundLayout = null;
    private LinearLayout nextButtonBackgroundLayout = null;
    private LinearLayout refreshButtonBackgroundLayout = null;

    /**
     * Shown while a page loads and hidden by the chrome clients once progress reaches 100.
     */
    private ProgressBar mProgressBar = null;
    private WebView mWebView = null;


    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mUrl = intent.getStringExtra("url");

        // A missing or empty "url" extra ends the activity at once with RESULT_CANCELED. The
        // return skips all view setup, so mWebView stays null, and onDestroy's null check covers
        // this path.
        if (TextUtils.isEmpty(mUrl)) {
            XinydToastUtil.showMessage(this, "Invalid Url");
            this.setResult(RESULT_CANCELED);
            this.finish();
            return;
        }
        mTitle = intent.getStringExtra("title");

        RelativeLayout baseLayout = new RelativeLayout(this);
        ViewGroup.LayoutParams baseLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        baseLayout.setLayoutParams(baseLayoutParams);
        baseLayout.setClipToPadding(true);

        // The guard limits setFitsSystemWindows to API 14 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            baseLayout.setFitsSystemWindows(true);
        }

        LinearLayout titleLayout = new LinearLayout(this);
        // Title bar height is 60dp on tablets and 45dp otherwise, converted to pixels by
        // XinydUtils.dip2px.
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, XinydUtils.isTablet(this) ? (XinydUtils.dip2px(this, 60)) : (XinydUtils.dip2px(this, 45)));
        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Ids 0x0800 (title), 0x0801 (bottom bar) and 0x0802 (body) are set in code so that the
        // RelativeLayout BELOW and ABOVE rules further down can refer to these views.
        titleLayout.setId(0x0800);
        titleLayout.setLayoutParams(titleLayoutParams);
        titleLayout.setBackgroundResource(getDrawableResId("document_title_background"));
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);

        mTitleText = new TextView(this);
        mTitleText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The size is already converted by sp2px, so it is passed as COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.isTablet(this) ? XinydUtils.sp2px(this, 22) : XinydUtils.sp2px(this, 16));
        mTitleText.setTextColor(Color.WHITE);
        mTitleText.setBackgroundResource(getDrawableResId("document_title_text_background"));
        mTitleText.setGravity(Gravity.CENTER);

        mBackButton = new ImageButton(this);
        // The close button is a direct child of the RelativeLayout rather than of the title bar.
        // It sits over the bar's top-left corner with a 5dp margin: 45dp square on tablets, 35dp
        // on phones.
        RelativeLayout.LayoutParams backButtonLayoutParams = new RelativeLayout.LayoutParams(XinydUtils.isTablet(this) ? (XinydUtils.dip2px(this, 45)) : (XinydUtils.dip2px(this, 35)),
                XinydUtils.isTablet(this) ? (XinydUtils.dip2px(this, 45)) : (XinydUtils.dip2px(this, 35)));
        backButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        backButtonLayoutParams.setMargins(XinydUtils.dip2px(this, 5), XinydUtils.dip2px(this, 5), 0, 0);
        mBackButton.setLayoutParams(backButtonLayoutParams);
        mBackButton.setBackgroundResource(getDrawableResId("browser_close"));

        LinearLayout bottomLayout = new LinearLayout(this);
        // Bottom bar is 65dp tall on tablets and 50dp on phones, pinned to the bottom of the
        // screen.
        RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, XinydUtils.isTablet(this) ? (XinydUtils.dip2px(this, 65)) : (XinydUtils.dip2px(this, 50)));
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayout.setId(0x0801);
        bottomLayout.setLayoutParams(bottomLayoutParams);
        bottomLayout.setBackgroundResource(getDrawableResId("document_title_background"));
        bottomLayout.setGravity(Gravity.CENTER);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);


        previousButtonBackgroundLayout = new LinearLayout(this);
        // Each of the three bottom containers is 143x33dp on tablets and 110x25dp on phones, with
        // 3dp vertical padding around a centred icon.
        LinearLayout.LayoutParams previousButtonBackgroundLayoutParams = new LinearLayout.LayoutParams(XinydUtils.isTablet(this) ? (XinydUtils.dip2px(this, 143)) : (XinydUtils.dip2px(this, 110)),
                XinydUtils.isTablet(this) ? (XinydUtils.dip2px(this, 33)) : (XinydUtils.dip2px(this, 25)));
        previousButtonBackgroundLayout.setLayoutParams(previousButtonBackgroundLayoutParams);
        previousButtonBackgroundLayout.setPadding(0, XinydUtils.dip2px(this, 3), 0, XinydUtils.dip2px(this, 3));
        previousButtonBackgroundLayout.setGravity(Gravity.CENTER);
        // Starts with the disabled look because no history exists before the first load;
        // onPageFinished sets the real state.
        previousButtonBackgroundLayout.setBackgroundResource(getDrawableResId("forum_previous_background_disable"));


        ImageView previousButton = new ImageView(this);
        LinearLayout.LayoutParams previousButtonLayoutParams = new LinearLayout.LayoutParams(XinydUtils.isTablet(this) ? (XinydUtils.dip2px(this, 22)) : (XinydUtils.dip2px(this, 15)),
                XinydUtils.isTablet(this) ? (XinydUtils.dip2px(this, 22)) : (XinydUtils.dip2px(this, 15)));
        previousButton.setLayoutParams(previousButtonLayoutParams);
        previousButton.setBackgroundResource(getDrawableResId("forum_previous"));

        nextButtonBackgroundLayout = new LinearLayout(this);
        LinearLayout.LayoutParams nextButtonBackgroundLayoutParams = new LinearLayout.LayoutParams(XinydUtils.isTablet(this) ? (XinydUtils.dip2px(this, 143)) : (XinydUtils.dip2px(this, 110)),
                XinydUtils.isTablet(this) ? (XinydUtils.dip2px(this, 33)) : (XinydUtils.dip2px(this, 25)));
        // These margins are raw pixels, not dp. Because next is added last, they leave a 1px gap
        // on each side of this last container.
        nextButtonBackgroundLayoutParams.setMargins(1, 0, 1, 0);
        nextButtonBackgroundLayout.setLayoutParams(nextButtonBackgroundLayoutParams);
        nextButtonBackgroundLayout.setPadding(0, XinydUtils.dip2px(this, 3), 0, XinydUtils.dip2px(this, 3));
        nextButtonBackgroundLayout.setGravity(Gravity.CENTER);
        nextButtonBackgroundLayout.setBackgroundResource(getDrawableResId("forum_next_background_disable"));

        ImageView nextButton = new ImageView(this);
        LinearLayout.LayoutParams nextButtonLayoutParams = new LinearLayout.LayoutParams(XinydUtils.isTablet(this) ? (XinydUtils.dip2px(this, 22)) : (XinydUtils.dip2px(this, 15)),
                XinydUtils.isTablet(this) ? (XinydUtils.dip2px(this, 22)) : (XinydUtils.dip2px(this, 15)));
        nextButtonLayoutParams.setMargins(XinydUtils.dip2px(this, 2), 0, 0, 0);
        nextButton.setLayoutParams(nextButtonLayoutParams);
        nextButton.setBackgroundResource(getDrawableResId("forum_next"));


        refreshButtonBackgroundLayout = new LinearLayout(this);
        LinearLayout.LayoutParams refreshButtonBackgroundLayoutParams = new LinearLayout.LayoutParams(XinydUtils.isTablet(this) ? (XinydUtils.dip2px(this, 143)) : (XinydUtils.dip2px(this, 110)),
                XinydUtils.isTablet(this) ? (XinydUtils.dip2px(this, 33)) : (XinydUtils.dip2px(this, 25)));
        refreshButtonBackgroundLayout.setLayoutParams(refreshButtonBackgroundLayoutParams);
        refreshButtonBackgroundLayout.setPadding(0, XinydUtils.dip2px(this, 3), 0, XinydUtils.dip2px(this, 3));
        refreshButtonBackgroundLayout.setGravity(Gravity.CENTER);
        // Refresh keeps its enabled background permanently; no code changes it.
        refreshButtonBackgroundLayout.setBackgroundResource(getDrawableResId("forum_refresh_background_enable"));

        ImageView refreshButton = new ImageView(this);
        LinearLayout.LayoutParams refreshButtonLayoutParams = new LinearLayout.LayoutParams(XinydUtils.isTablet(this) ? (XinydUtils.dip2px(this, 22)) : (XinydUtils.dip2px(this, 15)),
                XinydUtils.isTablet(this) ? (XinydUtils.dip2px(this, 22)) : (XinydUtils.dip2px(this, 15)));
        refreshButtonLayoutParams.setMargins(XinydUtils.dip2px(this, 2), 0, 0, 0);
        refreshButton.setLayoutParams(refreshButtonLayoutParams);
        refreshButton.setBackgroundResource(getDrawableResId("forum_refresh"));



        LinearLayout progressLayout = new LinearLayout(this);
        // The progress strip is 4dp tall and anchored just above the bottom bar. The body also
        // ends above the bottom bar, so the strip overlaps the body's lower edge and, being added
        // later, draws on top of it.
        RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, XinydUtils.dip2px(this, 4));
        progressLayoutParams.addRule(RelativeLayout.ABOVE, 0x0801);
        progressLayout.setLayoutParams(progressLayoutParams);
        progressLayout.setGravity(Gravity.CENTER);

        // The horizontal style is what makes setProgress draw a determinate bar. The default
        // spinner style would ignore the value.
        mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mProgressBar.setBackgroundColor(Color.GRAY);


        LinearLayout bodyLayout = new LinearLayout(this);
        RelativeLayout.LayoutParams bodyLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bodyLayoutParams.addRule(RelativeLayout.BELOW, 0x0800);
        bodyLayoutParams.addRule(RelativeLayout.ABOVE, 0x0801);
        bodyLayout.setId(0x0802);
        bodyLayout.setLayoutParams(bodyLayoutParams);
        bodyLayout.setBackgroundColor(Color.BLACK);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        mWebView = new WebView(this);
        mWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setSupportZoom(false);
        // Wide viewport together with overview mode lays the page out at its own width and fits it
        // to the screen. Zoom is turned off just above.
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSupportMultipleWindows(false);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Chrome client used on every API level except 18. Besides window and progress handling,
        // it carries the file chooser hooks that feed the static callbacks.
        WebChromeClient normalWebChromeClient = new WebChromeClient() {

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // Hands the same WebView back through the transport, so a page asking for a new
                // window loads in the current view. Returning true tells WebView that a window was
                // supplied.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(view);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again if hidden and sets its
                // level. For example, 30 shows the bar at 30, 100 hides it, and the next
                // navigation's first callback below 100 brings it back.
                if (mProgressBar != null) {
                    if (newProgress == 100) {
                        mProgressBar.setVisibility(View.GONE);
                    } else {
                        if (mProgressBar.getVisibility() == View.GONE)
                            mProgressBar.setVisibility(View.VISIBLE);
                        mProgressBar.setProgress(newProgress);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }

            // Undocumented file chooser hooks of older WebView versions
            // For Android below 3.0
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                XinydUtils.logE("这里是android 3.0以下要调用的");
                // These overloads carry no @Override; WebView finds them by signature. Each one
                // stores the callback in the shared static field and then opens the image chooser.
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            // For Android 3.0+
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                XinydUtils.logE("这里是android 3.0 以上要调用的");
                // The raw ValueCallback is assigned to the ValueCallback<Uri> field unchecked, so
                // onActivityResult will hand it a Uri.
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            //For Android 4.1
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                XinydUtils.logE("这里是android 4.1 以上要调用的");
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            //For Android 5.0+
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                XinydUtils.logE("这里是android 5.0以上要调用的");
                // fileChooserParams is ignored; the chooser always asks for images. Returning true
                // tells WebView the callback will be answered, which onActivityResult does with
                // the picked URIs or null.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        };


        // Chrome client used only on API 18 (JELLY_BEAN_MR2). It has the same window and progress
        // handling but no file chooser hooks.
        WebChromeClient client = new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(view);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mProgressBar != null) {
                    if (newProgress == 100) {
                        mProgressBar.setVisibility(View.GONE);
                    } else {
                        if (mProgressBar.getVisibility() == View.GONE)
                            mProgressBar.setVisibility(View.VISIBLE);
                        mProgressBar.setProgress(newProgress);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        };

        mWebView.setWebChromeClient(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2 ? client : normalWebChromeClient);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                // Runs after each page load and recomputes both arrow backgrounds from canGoBack
                // and canGoForward. The null check matters because onDestroy sets mWebView to
                // null.
                if (mWebView != null) {
                    if (mWebView.canGoBack()) {
                        previousButtonBackgroundLayout.setBackgroundResource(getDrawableResId("forum_previous_background_enable"));
                    } else {
                        previousButtonBackgroundLayout.setBackgroundResource(getDrawableResId("forum_previous_background_disable"));
                    }

                    if (mWebView.canGoForward()) {
                        nextButtonBackgroundLayout.setBackgroundResource(getDrawableResId("forum_next_background_enable"));
                    } else {
                        nextButtonBackgroundLayout.setBackgroundResource(getDrawableResId("forum_next_background_disable"));
                    }
                }
            }
        });
        mTitleText.setText(mTitle);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close button always returns RESULT_CANCELED, the same result as the back key
                // and the invalid-URL path.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        View.OnClickListener previous =new View.OnClickListener() {
            public void onClick(View v) {

                // The same listener is attached to both the container and the icon, so a tap on
                // either navigates. The canGoBack check turns taps on a disabled-looking button
                // into no-ops.
                if (mWebView!=null&&mWebView.canGoBack()){
                    mWebView.goBack();
                }
            }
        };
        previousButtonBackgroundLayout.setOnClickListener(previous);
        previousButton.setOnClickListener(previous);

        View.OnClickListener next =new View.OnClickListener() {
            public void onClick(View v) {

                if (mWebView!=null&&mWebView.canGoForward()){
                    mWebView.goForward();
                }
            }
        };
        nextButtonBackgroundLayout.setOnClickListener(next);
        nextButton.setOnClickListener(next);

        View.OnClickListener  refresh=new View.OnClickListener() {
            public void onClick(View v) {

                if (mWebView!=null) {
                    // Passing true clears the disk cache as well as memory, so the reload fetches
                    // the page again rather than serving cached content.
                    mWebView.clearCache(true);
                    mWebView.reload();
                }
            }
        };
        refreshButtonBackgroundLayout.setOnClickListener(refresh);
        refreshButton.setOnClickListener(refresh);


        // Children added later draw over earlier ones: the close button over the title bar, and
        // the progress strip over the body's bottom edge. The bottom bar reads previous, refresh,
        // next from left to right.
        titleLayout.addView(mTitleText);
        baseLayout.addView(titleLayout);
        baseLayout.addView(mBackButton);

        bodyLayout.addView(mWebView);
        baseLayout.addView(bodyLayout);

        progressLayout.addView(mProgressBar);
        baseLayout.addView(progressLayout);

        previousButtonBackgroundLayout.addView(previousButton);
        bottomLayout.addView(previousButtonBackgroundLayout);

        refreshButtonBackgroundLayout.addView(refreshButton);
        bottomLayout.addView(refreshButtonBackgroundLayout);

        nextButtonBackgroundLayout.addView(nextButton);
        bottomLayout.addView(nextButtonBackgroundLayout);

        baseLayout.addView(bottomLayout);


        setContentView(baseLayout);

        AndroidBug5497Workaround.assistActivity(this);

        // Exposes JavaScriptinterface to page scripts as window.android. It is registered before
        // loadUrl so that the first page already sees it.
        mWebView.addJavascriptInterface(new JavaScriptinterface(this), "android");
        mWebView.loadUrl(mUrl);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the whole activity instead of walking the page history; in-page back is
        // available only through the bottom button.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            this.setResult(RESULT_CANCELED);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected void onDestroy() {
        if (mWebView != null) {
            // Loads an empty document to stop the current page, then clears history and detaches
            // the view from its parent before destroy. Nulling the field afterwards makes the
            // null-checking callbacks and listeners skip their work.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }


        super.onDestroy();
    }

    /**
     * The package is chosen from Constant.resPackageName, then Constant.packageName, then the
     * app's own package. The name is looked up as a mipmap first and then as a drawable. The
     * result is 0 when nothing matches, and setBackgroundResource(0) removes any background.
     */
    private int getDrawableResId(String name) {
        String packageName = Constant.resPackageName;
        if (TextUtils.isEmpty(packageName)) {
            packageName = Constant.packageName;
        }

        if (TextUtils.isEmpty(packageName)) {
            packageName = getPackageName();
        }


        if (TextUtils.isEmpty(packageName))
            return 0;

        int iconId = getResources().getIdentifier(name, "mipmap", packageName);
        if (iconId > 0)
            return iconId;

        iconId = getResources().getIdentifier(name, "drawable", packageName);
        return iconId;
    }


    /**
     * 打开图片选择器
     */
    private void openImageChooserActivity() {
        // Asks for any openable image through GET_CONTENT, wrapped in a system chooser titled
        // "Image Chooser". The pick arrives in onActivityResult under FILE_CHOOSER_RESULT_CODE.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * 回调拿到文件
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            try {
                if (null == uploadMessage && null == uploadMessageAboveL&&null == uploadMessageK) return; // 没有被赋值，表示当前上传操作已经没用了，不需要继续执行

                Uri result = null;
                // result stays null on cancel or when no Intent comes back; the single-URI
                // callback then receives null.
                if (data != null && resultCode == RESULT_OK)
                    result = data.getData();

                // The multi-URI callback takes priority. When both fields are set, only this one
                // is answered and cleared.
                if (uploadMessageAboveL != null) {
                    Uri[] results = null;
                    // URIs are collected only for RESULT_OK with data on API levels above 18.
                    // Otherwise null is delivered, which WebView treats as a cancelled pick.
                    if (resultCode == RESULT_OK && data != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        String dataString = data.getDataString();
                        ClipData clipData = data.getClipData();
                        // ClipData carries a multi-item pick, and each item's URI is copied in
                        // order. For example, three picked images give a three-element array.
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        }
                        if (dataString != null)
                            results = new Uri[]{Uri.parse(dataString)};
                    }
                    uploadMessageAboveL.onReceiveValue(results);
                    // Clearing the field lets a later result with no pending upload take the early
                    // return above.
                    uploadMessageAboveL = null;
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                } else {
                    Uri uri = data.getData();
                    uri.getPath();
                    ValueCallback<Uri> tempUploadMessage = new ValueCallback<Uri>() {
                        @Override
                        public void onReceiveValue(Uri value) {

                        }
                    };
                }
            }
            catch (Exception ex)
            {

                // Any exception in this block is printed and not rethrown, so the activity stays
                // open.
                ex.printStackTrace();
            }
        }
    }


    //JS调用native
    public class JavaScriptinterface {
        Context context;

        /**
         * Instantiate the interface and set the context
         */
        public JavaScriptinterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void openFileChooser() {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
        }

        /**
         * 把参数返回给调用方并关闭页面
         */
        @JavascriptInterface
        public void closeAndJumpTo(String params) {
            // Returns the page-supplied string under the "params" extra with result code 528, then
            // closes the activity; the starting activity reads it from onActivityResult.
            Intent intent=new Intent();
            intent.putExtra("params",params);
            setResult(528,intent);
            finish();
        }


    }

}
