/*
 * Network diagnosis screen that reads a "config" string from the launching intent and hands it to
 * a NetworkDiagnosePresenter, which streams progress text back through appendResult. A finished or
 * failed callback marks the run done, enables the copy button, and saves the shown log plus the
 * final result on a background thread. Leaving the screen stops the presenter.
 */
package com.quavatro.cyvozo.network.diagnose.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.network.diagnose.R;
import com.quavatro.cyvozo.network.diagnose.contract.DiagnoseContract;
import com.quavatro.cyvozo.network.diagnose.util.NetworkUtils;
import com.quavatro.cyvozo.network.diagnose.presenter.NetworkDiagnosePresenter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 诊断UI
 */
public class CheckNetworkActivity extends OnePageSwipebackActivity implements
    DiagnoseContract.DiagnoseView {

  private ScrollView scrollView;
  private TextView resultView;
  private Button copyButton;
  private DiagnoseContract.DiagnosePresenter diagnoser;
  /**
   * Holds every appended message, and the result view is reset from its full contents on each
   * append.
   */
  private StringBuilder resultBuilder = new StringBuilder();
  /**
   * Set only in showResult, and it gates copying together with the disabled button.
   */
  public boolean diagnosisDone = false; // 显示是否诊断结束

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_network_diagnose);
    initViews();
    // Runs after initViews because presenter callbacks use resultView, scrollView and copyButton.
    startDiagnose();
  }

  private void initViews() {
    initBackButton();
    initScrollView();
    initResultView();
    initCopyButton();
  }

  private void initCopyButton() {
    copyButton = (Button) findViewById(R.id.copy_checkinfo);
    copyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (diagnosisDone) {
          ToastUtil.show("已将诊断信息拷贝到粘贴板");
          // Copies only the streamed messages; the final result passed to showResult is saved but
          // not shown, so it is not copied.
          String networkDiagnoseLog = resultView.getText().toString();
          NetworkUtils.copyToClipboard(networkDiagnoseLog);
        }
      }
    });
    
    // Stays disabled until showResult runs.
    copyButton.setEnabled(false);
  }

  private void initResultView() {
    resultView = (TextView) findViewById(R.id.check_result);
    resultView.setMovementMethod(new ScrollingMovementMethod());
  }

  private void initScrollView() {
    scrollView = (ScrollView) findViewById(R.id.check_network_scroll);
  }

  private void initBackButton() {
    FrameLayout back_container = (FrameLayout) findViewById(R.id.back_container);
    back_container.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  /**
   * 开始诊断
   */
  private void startDiagnose() {
    String config = getIntent().getStringExtra("config");
    // Without a "config" extra no presenter is created, the log stays empty, the copy button stays
    // disabled, and finish skips stop.
    if (config != null) {
      diagnoser = new NetworkDiagnosePresenter();
      diagnoser.setView(this);
      diagnoser.start(config);
    }
  }

  @Override
  public void appendResult(@Nullable String message) {
    // Messages that StringUtils.isEmpty reports as empty are ignored, which leaves both the
    // builder and the view unchanged.
    if (!StringUtils.isEmpty(message)) {
      resultBuilder.append(message);
      resultView.setText(resultBuilder.toString());
      // Keeps the newest line in view as the log grows.
      scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
  }

  @Override
  public void onDiagnoseFinished(@NonNull String result) {
    ToastUtil.show("诊断完成");
    showResult(result);
  }

  @Override
  public void onDiagnoseError(@NonNull String result) {
    ToastUtil.show("诊断过程出现了一点小问题");
    showResult(result);
  }

  private void showResult(final String result) {
    diagnosisDone = true;
    copyButton.setEnabled(true);
    copyButton.setText("复制诊断报告");
    // For example, a shown text of "ping ok" and a result of "done" give "ping ok\ndone".
    final String resultAll = resultView.getText().toString() + "\n" + result;

    // The report is written off the UI thread, and shutdown lets the one queued save finish before
    // the thread ends.
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    executorService.execute(new Runnable() {
      @Override
      public void run() {
        NetworkUtils.saveReport(resultAll);
      }
    });
    executorService.shutdown();
  }

  @Override
  public void finish() {
    if (diagnoser != null) {
      diagnoser.stop();
      // Clearing the field makes a second finish call skip stop.
      diagnoser = null;
    }
    super.finish();
  }

  @Override
  protected void initLayout() {
    // do nothing
  }
}
