/*
 * Listener for the dialog's "more" button that opens the income guide page and then closes the
 * dialog. Like the close listener, onClick builds a join point and routes an
 * IncomeGuideLinkClosure through RoomVisitorAspect.aroundOnClick. openLinkAndDismiss runs when
 * that closure's run is invoked. It reads the URL from RecordResourceManager and launches it
 * through the WebKitLauncher service.
 */
package com.quavatro.cyvozo.business.shortvideo.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.quavatro.cyvozo.business.shortvideo.manager.RecordResourceManager;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitLauncher;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class IncomeGuideDialog$2
  implements View.OnClickListener
{
  private static JoinPoint.StaticPart onClickStaticPart;
  final IncomeGuideDialog dialog;
  /**
   * Context handed in by the dialog's constructor and used to open the web page.
   */
  final Context context;

  static
  {
    initStaticPart();
  }

  // Describes the onClick execution join point for the aspect
  private static void initStaticPart()
  {
    Factory factory = new Factory("IncomeGuideDialog.java", IncomeGuideDialog$2.class);
    onClickStaticPart = factory.makeSJP("method-execution",
      factory.makeMethodSig("1", "onClick",
      "com.quavatro.cyvozo.business.shortvideo.dialog.IncomeGuideDialog$2", "android.view.View", "v", "",
      "void"), 39);
  }

  IncomeGuideDialog$2(IncomeGuideDialog dialog, Context context)
  {
    this.dialog = dialog;
    this.context = context;
  }
  
  static final void openLinkAndDismiss(IncomeGuideDialog$2 listener, View view, JoinPoint joinPoint)
  {
    String linkUrl = RecordResourceManager.getInstance().getIncomeGuideUrl();
    // With a null or empty URL no page opens, but the dialog is still dismissed below.
    if (!TextUtils.isEmpty(linkUrl))
    {
      WebKitParam webKitParam = new WebKitParam(linkUrl);
      // Tags the launch with the source "feed" before handing it to the WebKitLauncher obtained
      // from ServiceCenter.
      webKitParam.setFrom("feed");
      ServiceCenter.get(WebKitLauncher.class).open(listener.context, webKitParam);
    }
    listener.dialog.dismiss();
  }
  
  @Override
  public void onClick(View view)
  {
    JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
    RoomVisitorAspect.getInstance().aroundOnClick(new IncomeGuideLinkClosure(new Object[] { this, view, joinPoint }).linkClosureAndJoinPoint(69648));
  }
}
