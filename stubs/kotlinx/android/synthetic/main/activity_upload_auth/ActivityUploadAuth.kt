/*
 * Stand-in for Kotlin Android Extensions' synthetic view accessors of layout activity_upload_auth
 * (kotlinx.android.synthetic.main.activity_upload_auth.*), which no served Kotlin compiler makes any
 * more: each view of the layout by its id, looked up on the activity.
 */
package kotlinx.android.synthetic.main.activity_upload_auth

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar

val Activity.mTitleBar: GlobalTitleBar get() = findViewById(R.id.mTitleBar)
val Activity.mScrollView: ScrollView get() = findViewById(R.id.mScrollView)
val Activity.mErrorTextView: TextView get() = findViewById(R.id.mErrorTextView)
val Activity.mFacadeContainer: RelativeLayout get() = findViewById(R.id.mFacadeContainer)
val Activity.mDefaultFacadeImageView: ImageView get() = findViewById(R.id.mDefaultFacadeImageView)
val Activity.mFacadeImageView: SimpleDraweeView get() = findViewById(R.id.mFacadeImageView)
val Activity.mFacadeDescTextView: TextView get() = findViewById(R.id.mFacadeDescTextView)
val Activity.mFacadeContainer_no_pass: TextView get() = findViewById(R.id.mFacadeContainer_no_pass)
val Activity.mObverseContainer: RelativeLayout get() = findViewById(R.id.mObverseContainer)
val Activity.mDefaultObverseImageView: ImageView get() = findViewById(R.id.mDefaultObverseImageView)
val Activity.mObverseImageView: SimpleDraweeView get() = findViewById(R.id.mObverseImageView)
val Activity.mObverseDescTextView: TextView get() = findViewById(R.id.mObverseDescTextView)
val Activity.mObverseContainer_no_pass: TextView get() = findViewById(R.id.mObverseContainer_no_pass)
val Activity.mAuthExampleImageView: SimpleDraweeView get() = findViewById(R.id.mAuthExampleImageView)
val Activity.mTipsDescTextView1: TextView get() = findViewById(R.id.mTipsDescTextView1)
val Activity.mTipsDescTextView2: TextView get() = findViewById(R.id.mTipsDescTextView2)
val Activity.mTipsDescTextView3: TextView get() = findViewById(R.id.mTipsDescTextView3)
val Activity.mTipsDescTextView4: TextView get() = findViewById(R.id.mTipsDescTextView4)
val Activity.mCommitBtn: Button get() = findViewById(R.id.mCommitBtn)
val Activity.mAuthSuccessContainer: LinearLayout get() = findViewById(R.id.mAuthSuccessContainer)
