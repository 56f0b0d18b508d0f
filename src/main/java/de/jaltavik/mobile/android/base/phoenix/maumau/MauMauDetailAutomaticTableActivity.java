package de.jaltavik.mobile.android.base.phoenix.maumau;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.knobel.KnobelDetailAutomaticTableActivity;

/** MauMau's automatic table: the same screen as its Knobel twin, on the MauMau client. */
public class MauMauDetailAutomaticTableActivity extends KnobelDetailAutomaticTableActivity {

	@Override
	protected GameServiceClient gameClient() {
		return DataManager.getInstance().phoenixGameC;
	}
}
