package com.galtenor.kxqp.points;

import com.galtenor.kxqp.ui.AliWebViewActivity;

/**
 * The sign-in page: the lazy sign-in web page (CommonData.LAZY_SIGN_H5_URL) that the user
 * centre's sign row opens, shown in the app's web view.
 */
public class SignInActivity extends AliWebViewActivity {
}
