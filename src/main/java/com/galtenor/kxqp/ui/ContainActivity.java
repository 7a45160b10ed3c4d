/*
 * Hosts a RankingGroupFragment in R.id.mainactivity. Before inflating its layout it clears the
 * fullscreen flag, lets the window extend into the display cutout, and copies the swipe display
 * value into DisplayConfig, so the fragment sees that value from the start.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.swipe.SwipeConfig;
import com.galtenor.kxqp.util.DisplayConfig;
import com.galtenor.kxqp.util.ScreenUtils;
import com.galtenor.kxqp.yingyongbao.ui.imp.RankingGroupFragment;

public class ContainActivity extends BaseFragmentActivity {
    private Context context;
    private int displayValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;

        ScreenUtils.setFullScreenWindowLayoutInDisplayCutout(getWindow());
        DisplayConfig.setDisplayValue(SwipeConfig.getDisplayValue(context));
        displayValue = SwipeConfig.getDisplayValue(context);
		setContentView(R.layout.ly_mainactivity);

		RankingGroupFragment rankingGroupFragment = new RankingGroupFragment();
        // replace swaps out any fragment already in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.mainactivity,
				rankingGroupFragment).commit();
	}
}
