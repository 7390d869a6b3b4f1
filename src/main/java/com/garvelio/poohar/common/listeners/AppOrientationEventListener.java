/*
 * Turns sensor angles into one of four orientation codes and refreshes the app language through
 * SettingInfo whenever the code changes. One listener and its Context are held in static fields.
 * Each angle is first shifted by the device's portrait offset, then sorted into 90-degree sectors
 * centred on 0, 90, 180 and 270.
 */
package com.garvelio.poohar.common.listeners;

import android.content.Context;
import android.view.OrientationEventListener;

import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.util.DeviceUtil;

public class AppOrientationEventListener extends OrientationEventListener {

	private static AppOrientationEventListener instance;
	private static Context mContext;
	/**
	 * -1 matches no sector code, so the first valid reading always triggers a language update.
	 */
	private int orientation = -1;

	private AppOrientationEventListener(Context context) {
		super(context);
	}

	private AppOrientationEventListener(Context context, int rate) {
		super(context, rate);
	}

	public static AppOrientationEventListener getInstance(Context context) {
		// A different Context, compared by reference, or a null one builds a new listener; passing
		// the same Context again returns the stored one.
		if (context == null || mContext != context) {
			mContext = context;
			instance = new AppOrientationEventListener(context);
		}

		return instance;
	}

	@Override
	public void onOrientationChanged(int degree) {
		// -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device lies flat.
		if (degree == -1) {
			return;
		}
		int offset = DeviceUtil.getPortraitDegree(mContext);
		// Adding 360 keeps the operand non-negative: degree 30 with offset 90 gives 300, which
		// falls in the final sector.
		int dgree = (degree - offset + 360) % 360;
		if (dgree >= 0 && dgree < 45 || dgree >= 315) {
			if (1 != orientation) {
				orientation = 1;
				// 屏幕竖直
				onOrientationChanged();
			}
		} else if (dgree >= 135 && dgree < 225) {
			// 反向
			if (9 != orientation) {
				orientation = 9;
				onOrientationChanged();
			}
		} else if (dgree >= 45 && dgree < 135) {
			// 屏幕水平
			if (8 != orientation) {
				orientation = 8;
				onOrientationChanged();
			}
		} else {
			// 反向水平
			if (0 != orientation) {
				orientation = 0;
				onOrientationChanged();
			}
		}
	}

	private void onOrientationChanged() {
		// 更新语言切换
		SettingInfo settingInfo = new SettingInfo(mContext);
		settingInfo.updateLanguage();
	}

}
