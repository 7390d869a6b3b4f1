/*
 * Lets the user pick one of four app languages and asks for confirmation before saving the choice
 * and restarting the app. onCreate binds the views and checks the button that matches the stored
 * language, or the device locale when no stored value matches. It then wires the click handlers.
 * Each row handler checks its own button by hand and, when the choice differs from the stored one,
 * records a pending language and country in fields and opens a confirm dialog. Confirming saves
 * both values through SettingInfo and calls application.restart(); declining or pressing back
 * calls reset() to re-check the stored language. Back and most bottom-bar buttons leave by
 * starting another activity and finishing this one, with no transition animation.
 */
package com.garvelio.poohar.setting.mobile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.garvelio.poohar.R;
import com.garvelio.poohar.activity.BaseActivity;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.history.HistoryFragmentActivity;
import com.garvelio.poohar.news.NewsActivity;
import com.garvelio.poohar.push.PushListActivity;
import com.garvelio.poohar.ui.BottomBar;
import com.garvelio.poohar.util.DialogUtil;

import java.util.Locale;

public class LanguageActivity extends BaseActivity implements BottomBar.OnBottonBarClickListener {
    private AppApplication application;
    private SettingInfo settingInfo;
    /**
     * The confirm dialog that is currently held, or null. showChangeLanguageDialog builds a dialog
     * only while this is null, and each way out of the dialog dismisses it and sets this back to
     * null.
     */
    private Dialog dialog;
    /**
     * Pending language code set by a row click and saved only when the dialog's yes button is
     * pressed.
     */
    private String selectedLanguage;
    /**
     * Pending country code: empty for Japanese and English, and the Locale country for the two
     * Chinese options, which share the language code "zh".
     */
    private String selectedLanguageCountry = "";

    private BottomBar bottomBar;
    private RelativeLayout backRL;
    private RelativeLayout japaneseRL;
    private RadioButton japaneseRB;
    private RelativeLayout simplifiedChineseRL;
    private RadioButton simplifiedChineseRB;
    private RelativeLayout traditionalChineseRL;
    private RadioButton traditionalChineseRB;
    private RelativeLayout englishRL;
    private RadioButton englishRB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language);
        application = (AppApplication) getApplication();
        settingInfo = new SettingInfo(this);
        this.initViews();
        this.setViews();
        this.initEventListners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Passes this screen's name string to the application each time the activity starts.
        application.sendSceenName(getResources().getString(R.string.language_setting_activity));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobileSettingActivity opens this screen, so the settings tab stays highlighted here.
        bottomBar.setSettingBtnLight();
    }

    private void initViews() {
        backRL = (RelativeLayout) findViewById(R.id.rl_back);

        japaneseRL = (RelativeLayout) findViewById(R.id.rl_japanese);
        japaneseRB = (RadioButton) findViewById(R.id.rb_japanese);

        simplifiedChineseRL = (RelativeLayout) findViewById(R.id.rl_simplified_chinese);
        simplifiedChineseRB = (RadioButton) findViewById(R.id.rb_simplified_chinese);

        traditionalChineseRL = (RelativeLayout) findViewById(R.id.rl_traditional_chinese);
        traditionalChineseRB = (RadioButton) findViewById(R.id.rb_traditional_chinese);

        englishRL = (RelativeLayout) findViewById(R.id.rl_english);
        englishRB = (RadioButton) findViewById(R.id.rb_english);

        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        // Registers for bottom-bar callbacks by assigning the bar's public listener field
        // directly.
        bottomBar.onBottonBarClickListener = this;
    }

    private void setViews() {
        // The stored language is tested in the order Japanese, simplified Chinese, English,
        // traditional Chinese. Only a stored value that matches none of these falls back to the
        // device locale. For example, a stored "en" checks English, whatever the device locale is.
        if (TextUtils.equals(settingInfo.getLanguage(), Locale.JAPANESE.getLanguage())) {
            japaneseRB.setChecked(true);
        } else if (settingInfo.isSimplifiedChinese()) {
            simplifiedChineseRB.setChecked(true);
        } else if (TextUtils.equals(settingInfo.getLanguage(), Locale.ENGLISH.getLanguage())) {
            englishRB.setChecked(true);
        } else if (settingInfo.isTraditionalChinese()) {
            traditionalChineseRB.setChecked(true);
        } else {
            // In the fallback, any device language other than Japanese or a Chinese variant ends
            // on English.
            Locale locale = getResources().getConfiguration().locale;
            if (TextUtils.equals(locale.getLanguage(), Locale.JAPANESE.getLanguage())) {
                japaneseRB.setChecked(true);
            } else if (settingInfo.isLocaleSimplifiedChinese()) {
                simplifiedChineseRB.setChecked(true);
            } else if (settingInfo.isLocaleTraditionalChinese()) {
                traditionalChineseRB.setChecked(true);
            } else {
                englishRB.setChecked(true);
            }
        }
    }

    private void initEventListners() {
        // The back row acts like onBackPressed: it opens the settings list, finishes this screen,
        // and suppresses the transition animation.
        backRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LanguageActivity.this, MobileSettingActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        // Each row and its own radio button share one listener. The listener checks its button and
        // unchecks the other three by hand so that exactly one stays checked. The dialog opens
        // only when the tapped language differs from the stored one, so tapping the current
        // language changes nothing.
        View.OnClickListener onJapaneseClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                japaneseRB.setChecked(true);
                simplifiedChineseRB.setChecked(false);
                englishRB.setChecked(false);
                traditionalChineseRB.setChecked(false);
                if (!TextUtils.equals(settingInfo.getLanguage(), Locale.JAPANESE.getLanguage())) {
                    selectedLanguage = Locale.JAPANESE.getLanguage();
                    // The country is cleared so that a country left over from an earlier Chinese
                    // tap is not saved together with Japanese.
                    selectedLanguageCountry = "";
                    showChangeLanguageDialog();
                }
            }
        };
        japaneseRL.setOnClickListener(onJapaneseClickListener);
        japaneseRB.setOnClickListener(onJapaneseClickListener);

        View.OnClickListener onSimplifiedChineseClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simplifiedChineseRB.setChecked(true);
                japaneseRB.setChecked(false);
                englishRB.setChecked(false);
                traditionalChineseRB.setChecked(false);
                // Both Chinese options share the "zh" language code, so this test goes through
                // isSimplifiedChinese and not through a plain language comparison.
                if (!settingInfo.isSimplifiedChinese()) {
                    selectedLanguage = Locale.SIMPLIFIED_CHINESE.getLanguage();
                    selectedLanguageCountry = Locale.SIMPLIFIED_CHINESE.getCountry();
                    showChangeLanguageDialog();
                }
            }
        };
        simplifiedChineseRL.setOnClickListener(onSimplifiedChineseClickListener);
        simplifiedChineseRB.setOnClickListener(onSimplifiedChineseClickListener);

        View.OnClickListener onTraditionalChineseClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                traditionalChineseRB.setChecked(true);
                simplifiedChineseRB.setChecked(false);
                japaneseRB.setChecked(false);
                englishRB.setChecked(false);
                // Same pattern as the simplified option: the dialog opens only when the stored
                // value is not already traditional Chinese.
                if (!settingInfo.isTraditionalChinese()) {
                    selectedLanguage = Locale.TRADITIONAL_CHINESE.getLanguage();
                    selectedLanguageCountry = Locale.TRADITIONAL_CHINESE.getCountry();
                    showChangeLanguageDialog();
                }
            }
        };
        traditionalChineseRL.setOnClickListener(onTraditionalChineseClickListener);
        traditionalChineseRB.setOnClickListener(onTraditionalChineseClickListener);

        View.OnClickListener onEnglishClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                englishRB.setChecked(true);
                simplifiedChineseRB.setChecked(false);
                japaneseRB.setChecked(false);
                traditionalChineseRB.setChecked(false);
                if (!TextUtils.equals(settingInfo.getLanguage(), Locale.ENGLISH.getLanguage())) {
                    selectedLanguage = Locale.ENGLISH.getLanguage();
                    // English carries no country, just like Japanese.
                    selectedLanguageCountry = "";
                    showChangeLanguageDialog();
                }
            }
        };
        englishRL.setOnClickListener(onEnglishClickListener);
        englishRB.setOnClickListener(onEnglishClickListener);
    }

    /**
     * When a dialog is already held, nothing new is built or shown; the pending fields keep
     * whatever the last row click stored.
     */
    private void showChangeLanguageDialog() {
        if (dialog == null) {
            dialog = DialogUtil.createConfirmDialog(this, null, getString(R.string.change_language), getString(R.string.yes), getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // The dialog is dismissed and the field cleared before the settings are
                    // written. Language and country are then saved together, and the application
                    // restart follows.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    settingInfo.saveLanguage(selectedLanguage);
                    settingInfo.saveLanguageCountry(selectedLanguageCountry);
                    application.restart();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Declining re-checks the button of the stored language, which undoes the
                    // manual check made by the row click.
                    reset();
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            }, Color.WHITE);

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    // Only the back key is consumed, and it is treated like pressing no. All other
                    // keys return false, so the dialog handles them as usual.
                    boolean handled = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        reset();
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        handled = true;
                    }
                    return handled;
                }
            });
            // Touching outside does not close the dialog. It can be left only through yes, no or
            // back, and each of these clears the dialog field so that a later change can open a
            // new one.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Restores the radio buttons from the stored language in the order Japanese, simplified,
     * traditional, with English for anything else. Unlike setViews it never looks at the device
     * locale. So with no matching stored value English is checked, even when setViews had picked
     * Japanese from the device locale.
     */
    public void reset() {
        if (TextUtils.equals(settingInfo.getLanguage(), Locale.JAPANESE.getLanguage())) {
            japaneseRB.setChecked(true);
            simplifiedChineseRB.setChecked(false);
            englishRB.setChecked(false);
            traditionalChineseRB.setChecked(false);
        } else if (settingInfo.isSimplifiedChinese()) {
            simplifiedChineseRB.setChecked(true);
            japaneseRB.setChecked(false);
            englishRB.setChecked(false);
            traditionalChineseRB.setChecked(false);
        } else if (settingInfo.isTraditionalChinese()) {
            simplifiedChineseRB.setChecked(false);
            japaneseRB.setChecked(false);
            englishRB.setChecked(false);
            traditionalChineseRB.setChecked(true);
        } else {
            englishRB.setChecked(true);
            simplifiedChineseRB.setChecked(false);
            japaneseRB.setChecked(false);
            traditionalChineseRB.setChecked(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back explicitly reopens the settings list, because MobileSettingActivity finishes itself
        // when it opens this screen.
        Intent intent = new Intent();
        intent.setClass(LanguageActivity.this, MobileSettingActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickHistoryBtn() {
        Intent intent = new Intent();
        intent.setClass(LanguageActivity.this, HistoryFragmentActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickScanBtn() {
        // Scan only finishes this screen, which returns to whatever activity is below it in the
        // stack.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickSettingBtn() {
        Intent intent = new Intent();
        intent.setClass(LanguageActivity.this, MobileSettingActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickNewsBtn() {
        Intent intent = new Intent();
        intent.setClass(LanguageActivity.this, NewsActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickPushBtn() {
        // Unlike the other targets, the push list is started without finishing this screen, so the
        // screen stays underneath.
        Intent intent = new Intent();
        intent.setClass(LanguageActivity.this, PushListActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }



}
