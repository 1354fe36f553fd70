/*
 * Switches a frame layout between three states: a loading spinner, an error panel, or hidden. The
 * child views are looked up lazily on the first setVisibilityType call, so the layout's children
 * must already be inflated by then. In the error state, a connectivity check picks the message and
 * decides whether the retry button and settings link appear.
 */
package com.elberel.thoisu24h.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elberel.thoisu24h.R;
import com.elberel.thoisu24h.utils.ActionHelpers;

public class LoadingContent extends FrameLayout{

	public interface Callback {
		void onRetry();
	}

	/**
	 * Codes accepted by setVisibilityType; any other value only triggers the first-call child
	 * lookup and changes nothing visible.
	 */
	public static final int LOADING = 0, SUCCESS = 1, ERROR = -1;
	private TextView tvLoadInfo;
	private View pbLoadingContent;
	private TextView tvGoSetting;
	private View errorView;
	private View btRetry;

	public LoadingContent(@NonNull Context context) {
		super(context);
	}

	public LoadingContent(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadingContent(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public LoadingContent(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}


	public void setVisibilityType(int type) {
		// A null tvLoadInfo marks that the child views have not been looked up yet, so the lookup
		// runs once.
		if (tvLoadInfo == null) {
			tvLoadInfo = findViewById(R.id.tvLoadInfo);
			pbLoadingContent = findViewById(R.id.pbLoadingContent);
			tvGoSetting = findViewById(R.id.tvGoSetting);
			tvGoSetting.setPaintFlags(tvGoSetting.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
			tvGoSetting.setOnClickListener(view -> getContext().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)));
			errorView = findViewById(R.id.errorView);
			btRetry = findViewById(R.id.btRetry);
		}
		switch (type) {
			case ERROR:
				setVisibility(VISIBLE);
				errorView.setVisibility(VISIBLE);
				pbLoadingContent.setVisibility(GONE);
				// If the device is online, the failure is reported as no video found and retry is
				// hidden; offline, retry and the wireless-settings link are shown.
				if (ActionHelpers.isInternetAvailable(getContext())) {
					tvGoSetting.setVisibility(GONE);
					btRetry.setVisibility(GONE);
					tvLoadInfo.setText(R.string.no_video_found);
				} else {
					btRetry.setVisibility(VISIBLE);
					tvGoSetting.setVisibility(VISIBLE);
					tvLoadInfo.setText(R.string.no_internet);
				}
				break;
			case LOADING:
				setVisibility(VISIBLE);
				errorView.setVisibility(GONE);
				pbLoadingContent.setVisibility(VISIBLE);
				break;
			case SUCCESS:
				setVisibility(GONE);
				break;
		}
	}

	public void setVisibilityType(int type, Callback callback) {
		setVisibilityType(type);
		// A null callback keeps any listener set earlier; btRetry is already assigned by the call
		// above.
		if (callback != null) {
			btRetry.setOnClickListener(v -> callback.onRetry());
		}
	}
}
