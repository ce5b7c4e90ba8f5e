/*
 * Shows a second-stage permission panel with quit, go-to-settings and confirm buttons.
 * Construction inflates the layout, resolved by name, into this view and makes links in the
 * content text usable. It forwards each button's click to the matching method of an optional
 * OnClickListener. Callers then set the text, show or hide each button, and enable or disable
 * confirm. onDestroy drops all references, after which every setter silently does nothing.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MSDKPermissionLayoutSecond extends RelativeLayout {
	/**
	 * Overload that takes the nested listener type. The listener is looked up at click time, so it
	 * may be set or replaced after construction; while it is null, each click is only logged.
	 */
	void setOnClickListener(OnClickListener listener) {
		clickListener = listener;
	}
	
	public interface OnClickListener {
		public void onSettingBtnClick();
		public void onConfirmBtnClick();
		public void onQuitBtnClick();
	}

	//权限说明View
	private RelativeLayout permissionLayout;
	private TextView permissionTextView;
	private Button permissionQuitBtn;
	private Button permissionSettingBtn;
	private Button permissionConfirmBtn;

	//点击按钮监听
	private OnClickListener clickListener;

	public MSDKPermissionLayoutSecond(Context context) {
		super(context);
		
		initPermissionLayout(context);
	}
	
	public MSDKPermissionLayoutSecond(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initPermissionLayout(context);
	}
	
	private void initPermissionLayout(Context context)
	{
		//加载权限说明布局
		int layoutId = MSDKPolicyResourceUtil.getLayoutId(context, "msdk_permission_layout_second");
		// Two-argument inflate with a non-null root attaches the content to this view and returns
		// this view. So permissionLayout is this view, and findViewById on either one searches the
		// same children.
		permissionLayout = (RelativeLayout) LayoutInflater.from(context).inflate(layoutId, this);

		//设置内容中的链接可点击
		int contentId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_content_tv");
		permissionTextView = findViewById(contentId);
		permissionTextView.setMovementMethod(LinkMovementMethod.getInstance());
		// Cleared after setMovementMethod, because that call makes the text view clickable.
		permissionTextView.setClickable(false);

		//退出游戏隐私检查按钮监听
		int quitBtnId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_quit_btn");
		permissionQuitBtn = permissionLayout.findViewById(quitBtnId);
		permissionQuitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MSDKPolicyLog.d("PermissionLayoutSecond - Quit Button Click");
				// The null check lets a click that arrives before a listener is set, or after
				// onDestroy has cleared it, do nothing beyond logging.
				if (clickListener != null) {
					clickListener.onQuitBtnClick();
				}
			}
		});

		//前往设置隐私检查按钮监听
		int permissionSecondSettingBtnId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_setting_btn");
		permissionSettingBtn = permissionLayout.findViewById(permissionSecondSettingBtnId);
		permissionSettingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MSDKPolicyLog.d("PermissionLayoutSecond - Setting Button Click");
				if (clickListener != null) {
					clickListener.onSettingBtnClick();
				}
			}
		});

		//认同隐私按钮监听
		int permissionSecondConfirmBtnId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_confirm_btn");
		permissionConfirmBtn = permissionLayout.findViewById(permissionSecondConfirmBtnId);
		permissionConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MSDKPolicyLog.d("PermissionLayoutSecond - Confirm Button Click");
				if (clickListener != null) {
					clickListener.onConfirmBtnClick();
				}
			}
		});
	}

	/**
	 * 设置外部布局可见性
	 * @param visibility
	 */
	public void setLayoutVisibility(int visibility) {
		if (permissionLayout != null) {
			permissionLayout.setVisibility(visibility);
		}
	}

	/**
	 * 设置内容
	 * @param content
	 */
	public void setPermissionContent(CharSequence content) {
		if (permissionTextView != null) {
			permissionTextView.setText(content);
		}
	}

	/**
	 * 设置认同按钮是否启用
	 * @param isEnable
	 */
	public void enableConfirmButton(boolean isEnable) {
		// setEnabled keeps the button visible, unlike setConfirmBtnVisible. A disabled button
		// delivers no clicks, so onConfirmBtnClick is not called while it is off.
		if (permissionConfirmBtn != null) {
			permissionConfirmBtn.setEnabled(isEnable);
		}
	}

	/**
	 * 设置包含 <a .../> 标签的html内容
	 * @param htmlContent
	 */
	public void setPermissionContentWithHtml(String htmlContent) {
		CharSequence content;
		// Html.fromHtml with flags exists only from API 24 (N), and compact mode separates block
		// elements with single line breaks. Older devices take the single-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			content = Html.fromHtml(htmlContent, Html.FROM_HTML_MODE_COMPACT);
		} else {
			content = Html.fromHtml(htmlContent);
		}

		setPermissionContent(content);
	}

	/**
	 * 设置退出按钮是否可见
	 * @param visibility
	 */
	public void setQuitBtnVisible(int visibility) {
		if (permissionQuitBtn != null) {
			permissionQuitBtn.setVisibility(visibility);
		}
	}

	/**
	 * 设置设置按钮是否可见
	 * @param visibility
	 */
	public void setSettingBtnVisible(int visibility) {
		if (permissionSettingBtn != null) {
			permissionSettingBtn.setVisibility(visibility);
		}
	}

	/**
	 * 设置认同按钮是否可见
	 * @param visibility
	 */
	public void setConfirmBtnVisible(int visibility) {
		if (permissionConfirmBtn != null) {
			permissionConfirmBtn.setVisibility(visibility);
		}
	}

	/**
	 * View销毁调用
	 */
	public void onDestroy() {
		// The buttons keep their click handlers, but with the listener null they only log. The
		// null view fields turn every setter into a no-op.
		clickListener = null;
		permissionLayout = null;
		permissionTextView = null;
		permissionQuitBtn = null;
		permissionSettingBtn = null;
		permissionConfirmBtn = null;
	}
}
