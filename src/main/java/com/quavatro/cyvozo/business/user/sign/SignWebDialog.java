/*
 * Shows a web page inside a dialog and serves as that page's JavaScript bridge. The constructor
 * builds the web view. loadWebParam then stores the URL and creates a Sonic session before binding
 * the web clients, since the view client is handed that session. show loads the stored URL,
 * registers the dialog as the page's JS listener and sends a tracking record during a live room.
 * Bridge calls can start a WeChat payment, follow the anchor, or close the dialog, and results go
 * back to the page as javascript URLs. EventBus registration and the Sonic session are tied to
 * window attach and detach.
 */
package com.quavatro.cyvozo.business.user.sign;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;

import com.galleza.emperor.wxapi.WXPayEntryActivity;
import com.cyvozo.gift.giftwall.event.GiftWallUpdateEvent;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.commercial.pay.PaymentContract;
import com.quavatro.cyvozo.business.commercial.pay.entity.WxPaymentCreateModel;
import com.quavatro.cyvozo.business.commercial.pay.model.PaymentApiImpl;
import com.quavatro.cyvozo.business.commercial.pay.model.wxpay.WxPayManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebChromeClient;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebView;
import com.quavatro.cyvozo.common.widget.webkit.InkeWebViewClient;
import com.quavatro.cyvozo.common.widget.webkit.JsBridgeCallback;
import com.quavatro.cyvozo.common.widget.webkit.WebJsLoginHelper;
import com.quavatro.cyvozo.common.widget.webkit.WebViewUiCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.JsFollowCallback;
import com.quavatro.cyvozo.common.widget.webkit.bridge.InkeJsLoginModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.InkeJavaScriptPayModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.LivePreInfoModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.RedPocketShareModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.RightButtonModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.ShareInfoModel;
import com.quavatro.cyvozo.h5container.impl.InkeVasSonicSessionClientImpl;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLivePopView;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.RedeemDiamondModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.WxEmpowerModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.SetTitleModel;
import com.quavatro.cyvozo.common.widget.webkit.JsBridgeHandlers;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConfig;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;

import rx.Subscriber;
import rx.functions.Func1;

public class SignWebDialog extends CommonDialog implements JsBridgeCallback, WebViewUiCallback {
   /**
    * Used only by jsPay, to check that WeChat is installed and reports a high enough API level.
    */
   private IWXAPI wxApi;
   /**
    * Set by loadWebParam; show loads it and sends it as the tracking id.
    */
   private String url;
   private PaymentApiImpl payPresenter;
   private RelativeLayout container;
   private InKeWebView webView;
   private InKeWebChromeClient chromeClient;
   /**
    * Non-null only once a Sonic session has been created; loadPageUrl uses that to choose Sonic or
    * direct loading.
    */
   private InkeVasSonicSessionClientImpl sonicClient;
   private SonicSession sonicSession;
   /**
    * initWebView and bindWebClients skip their work when the referenced context has been cleared,
    * which leaves webView or the clients unset.
    */
   private SoftReference<Context> contextRef;

   public SignWebDialog(Context context) {
      this(context, R.style.SignDialogStyle);
   }

   public SignWebDialog(Context context, int theme) {
      // The constructor's order matters: the content view must exist before initWebView looks up
      // its container, and wxApi and payPresenter must exist before any bridge call can reach
      // jsPay.
      super(context, theme);
      // It has to be requested before setContentView, which is why it comes first.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.contextRef = new SoftReference<>(context);
      this.setContentView(this.getLayoutId());
      this.wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
      this.payPresenter = new PaymentApiImpl();
      this.initWebView();
   }

   public int getLayoutId() {
      return R.layout.sign_web_dialog;
   }

   /**
    * The web view is built from the referenced context and added to the layout's container. If the
    * context is gone, webView stays null and the later null checks skip it.
    */
   public void initWebView() {
      if(this.contextRef != null && this.contextRef.get() != null) {
         this.container = (RelativeLayout)this.findViewById(R.id.sign_dialog_web_container);
         this.webView = new InKeWebView(this.contextRef.get(), null);
         this.webView.setBackgroundColor(this.getContext().getResources().getColor(R.color.inke_color_transparence));
         // The web view fills the container in both directions.
         android.widget.RelativeLayout.LayoutParams rlp = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
         this.webView.setLayoutParams(rlp);
         this.container.addView(this.webView);
      }
   }

   /**
    * Must run after startSonicSession, because the view client receives the current sonicSession,
    * which is null if session creation failed.
    */
   private void bindWebClients() {
      if(this.webView != null) {
         if(this.contextRef != null) {
            if(this.contextRef.get() != null) {
               Context context = this.contextRef.get();
               this.webView.setWebViewClient(new InkeWebViewClient(context, this, "", this.sonicSession));
               this.chromeClient = new InKeWebChromeClient(context, this);
               this.webView.setWebChromeClient(this.chromeClient);
            }
         }
      }
   }

   /**
    * Exceptions are swallowed. On a first call, a failure leaves sonicClient null, so loadPageUrl
    * loads the page directly instead.
    */
   private void startSonicSession(String url) {
      try {
         SonicSessionConfig.Builder sessionConfigBuilder = new SonicSessionConfig.Builder();
         sessionConfigBuilder.setSupportLocalServer(true);
         this.sonicSession = SonicEngine.getInstance().createSession(url, sessionConfigBuilder.build());
         if(this.sonicSession != null) {
            this.sonicClient = new InkeVasSonicSessionClientImpl();
            this.sonicSession.bindClient(this.sonicClient);
         }
      } catch (Exception e) {
      }

   }

   /**
    * Touching outside the dialog cancels it. The owner activity is set only when the context is an
    * Activity.
    */
   @Override
   protected void initDialogAttrs(Context context) {
      this.setCanceledOnTouchOutside(true);
      if(context instanceof Activity) {
         this.setOwnerActivity((Activity)context);
      }

   }

   @Override
   public void onBackPressed() {
      // Any exception while navigating back is printed and not rethrown.
      try {
         if(this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
         } else {
            super.onBackPressed();
         }
      } catch (Exception e) {
         ThrowableExtension.printStackTrace(e);
      }

   }

   /**
    * A null param dismisses the dialog and leaves url unchanged. The Sonic session is created
    * before bindWebClients so the view client gets it.
    */
   public void loadWebParam(WebKitParam webKitParam) {
      if(webKitParam == null) {
         this.dismiss();
      } else {
         this.url = webKitParam.getUrl();
         this.startSonicSession(this.url);
         this.bindWebClients();
      }
   }

   @Override
   public void show() {
      // Clearing the view, history and child views first stops back navigation from returning into
      // a page shown earlier.
      super.show();
      if(this.webView != null) {
         this.webView.clearView();
         this.webView.clearHistory();
         this.webView.removeAllViews();
      }

      this.loadPageUrl(this.url);
      this.webView.setJsListener(this);
      // A tracking record, carrying the URL as its id, is sent only when there is a current live
      // room.
      if(RoomManager.ins().getCurrentLive() != null) {
         TrackLivePopView trackLivePopView = new TrackLivePopView();
         trackLivePopView.live_uid = RoomManager.ins().getCurrentLive().id;
         trackLivePopView.live_uid = String.valueOf(RoomManager.ins().currentLive.creator.id);
         trackLivePopView.id = this.url;
         Trackers.sendTrackData(trackLivePopView);
      }

   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean flag;
      // Back is routed to onBackPressed so the web history is honoured.
      if(keyCode == KeyEvent.KEYCODE_BACK) {
         this.onBackPressed();
         flag = true;
      } else {
         flag = super.onKeyDown(keyCode, event);
      }

      return flag;
   }

   // Pages that opt in with iksonic=1 are served through the Sonic session; others load directly.
   private void loadPageUrl(String url) {
      // For example, a query of "?iksonic=1" gives "1", and with a Sonic client present the client
      // binds the web view and signals it is ready. "?iksonic=0", or no such parameter, loads the
      // URL directly.
      String iksonic = Uri.parse(url).getQueryParameter("iksonic");
      // The emptiness check runs before equals, so a missing parameter never reaches equals.
      if(this.sonicClient != null && !StringUtils.isEmpty((CharSequence)iksonic) && iksonic.equals("1")) {
         this.sonicClient.bindWebView(this.webView);
         this.sonicClient.clientReady();
      } else {
         this.webView.loadUrl(url);
      }

   }

   @Override
   public void onStartLoading() {
   }

   @Override
   public void onHideLoading() {
   }

   @Override
   public void onLoadShareUrl(String shareUrl) {
   }

   @Override
   public void onReceivedTitle(String title) {
   }

   @Override
   public void onFinish() {
   }

   @Override
   public void onInitTitlebar() {
   }

   @Override
   public void onProgressChanged(int newProgress) {
   }

   @Override
   public void onShowCloseBtn() {
   }

   /**
    * The page asks to close, and the dialog is dismissed.
    */
   @Override
   public void jsClosePage() {
      this.dismiss();
   }

   /**
    * Several checks run in turn: WeChat installed, API level, then a context, the model and its
    * data. A missing model or data returns silently. The server creates the order on the "weixin"
    * channel; the filter drops failed responses after toasting, and the subscriber starts the
    * payment.
    */
   @Override
   public void jsPay(InkeJavaScriptPayModel inkeJavaScriptPayModel) {
      if(!this.wxApi.isWXAppInstalled()) {
         if(this != null) {
            ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
         }

      } else {
         boolean isPaySupported;
         // Payment is offered only when the installed WeChat reports an API level at or above this
         // fixed threshold.
         if(this.wxApi.getWXAppSupportAPI() >= 570425345) {
            isPaySupported = true;
         } else {
            isPaySupported = false;
         }

         if(!isPaySupported) {
            ToastUtils.show(ResourceUtils.getString(R.string.charge_unsupport_choose_another_paymethod));
         } else {
            if(this.getContext() != null) {
               if(inkeJavaScriptPayModel != null) {
                  if(inkeJavaScriptPayModel.data != null) {
                     this.payPresenter.createWxPayment(inkeJavaScriptPayModel.data.chargeId, "weixin", inkeJavaScriptPayModel.data.extendAct, inkeJavaScriptPayModel.data.extendData).filter(new Func1() {
                        // A response passes only when it succeeded, has data and its dm_error is
                        // 0. Code 2008 shows the server's message. Code 604 shows it, logs the
                        // user out and opens the login page. Any other failure shows a generic
                        // failure toast. Failed responses return false, so the subscriber never
                        // sees them.
                        public Boolean checkPayResponse(ObjectResponse<WxPaymentCreateModel> rsp) {
                           WxPaymentCreateModel model = rsp.getData();
                           boolean result;
                           if(rsp.success && model != null && model.dm_error == 0) {
                              result = true;
                           } else {
                              int errorCode = rsp.getErrorCode();
                              String errormsg = rsp.getErrorMessage();
                              if(errorCode == 2008) {
                                 ToastUtils.show(errormsg);
                              } else if(604 == rsp.getErrorCode()) {
                                 ToastUtils.show(errormsg);
                                 UserManager.getInstance().logout();
                                 ServiceCenter.get(LoginService.class).openLoginPage(SignWebDialog.this.getContext());
                              } else {
                                 ToastUtils.show(ResourceUtils.getString(R.string.charge_pay_failure));
                              }

                              result = false;
                           }

                           return Boolean.valueOf(result);
                        }

                        @Override
                        public Object call(Object o) {
                           return checkPayResponse((ObjectResponse)o);
                        }
                     }).subscribe(new Subscriber() {
                        // The order id goes into the static WXPayEntryActivity.currentOrderId
                        // before WxPayManager starts the payment. Nothing happens if the context
                        // is gone.
                        public void handlePayResponse(ObjectResponse<WxPaymentCreateModel> rsp) {
                           if(rsp != null && rsp.isSuccess() && rsp.getData() != null) {
                              WxPaymentCreateModel model = rsp.getData();
                              WXPayEntryActivity.currentOrderId = model.order;
                              if(SignWebDialog.this.getContext() != null) {
                                 WxPayManager.getInstance(SignWebDialog.this.getContext()).pay(model);
                              }
                           }

                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                           // Errors are logged and shown as a toast. The page receives no failure message.
                           ThrowableExtension.printStackTrace(e);
                           ToastUtils.show(ResourceUtils.getString(R.string.charge_pay_failure));
                        }

                        @Override
                        public void onNext(Object o) {
                           this.handlePayResponse((ObjectResponse)o);
                        }
                     });
                  }
               }
            }

         }
      }
   }

   /**
    * Login requests from the page are handled by WebJsLoginHelper for this dialog.
    */
   @Override
   public void jsLogin(InkeJsLoginModel model) {
      WebJsLoginHelper.handleJsLogin(this, model);
   }

   @Override
   public void setShareInfo(ShareInfoModel inkeJavaScriptShare) {
   }

   /**
    * The follow result goes back to the page through the dialog's current webView field, as a
    * sendInkeJsInfo call.
    */
   @Override
   public void followAnchor() {
      RoomManager.ins().followAnchor(new JsFollowCallback() {
         @Override
         public void onSuccess() {
            // The page gets followAnchorResult with data 1 when the follow succeeds and data 2
            // when it fails.
            String str = "javascript:sendInkeJsInfo('{\"action\":\"followAnchorResult\",\"data\":1}')";
            SignWebDialog.this.webView.loadUrl(str);
         }

         @Override
         public void onFail() {
            String str = "javascript:sendInkeJsInfo('{\"action\":\"followAnchorResult\",\"data\":2}')";
            SignWebDialog.this.webView.loadUrl(str);
         }
      });
   }

   @Override
   public void setRightButton(RightButtonModel inkeJavaScriptSetRightBtn) {
   }

   @Override
   public void updateLivePreInfo(LivePreInfoModel inkeJavaScriptUpdateLivePreModel) {
   }

   @Override
   public void setShareRedPocketImageInfo(RedPocketShareModel model) {
   }

   @Override
   public void onAttachedToWindow() {
      super.onAttachedToWindow();
      EventBus.getDefault().register(this);
   }

   @Override
   public void onDetachedFromWindow() {
      if(this.sonicSession != null) {
         this.sonicSession.destroy();
         this.sonicSession = null;
      }

      super.onDetachedFromWindow();
      EventBus.getDefault().unregister(this);
   }

   /**
    * EventBus calls this on the main thread because of its onEventMainThread name. A gift wall
    * update is reported to the page as payResult with status 1.
    */
   public void onEventMainThread(GiftWallUpdateEvent event) {
      if(this.webView != null) {
         String str = "javascript:sendInkeJsInfo('{\"action\":\"payResult\",\"data\":{\"status\":1}}')";
         this.webView.loadUrl(str);
      }

   }

   /**
    * This and the next two bridge callbacks are handed to JsBridgeHandlers together with this
    * dialog.
    */
   @Override
   public void setTopTitle(SetTitleModel titleModel) {
      JsBridgeHandlers.handleTopTitle(this, titleModel);
   }

   @Override
   public void setWXEmpowerModel(WxEmpowerModel wxEmpowerModel) {
      JsBridgeHandlers.handleWxEmpower(this, wxEmpowerModel);
   }

   @Override
   public void redeemDiamondCallBack(RedeemDiamondModel redeemDiamondModel) {
      JsBridgeHandlers.handleRedeemDiamond(this, redeemDiamondModel);
   }
}
