/*
 * Builds the app's settings screen from R.xml.preferences and then removes categories and entries
 * that do not apply. The decisions depend on the device model, the merchant account's options,
 * licences, the sale methods in the database, the print service, the multipos role and available
 * RAM. Change listeners keep the cashflow entries' enabled states consistent. Preferences flagged
 * as multipos-synced are locked while a multipos client syncs settings. A shared-preference
 * listener, registered only between onResume and onPause, sets EDITED on any change. On destroy,
 * an edited session triggers a settings sync through the multipos server service and/or a
 * SyncSettingTask.
 */
package com.evvador.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.evvador.R;
import com.evvador.asynctask.multipos.SyncSettingTask;
import com.evvador.database.CashFundHelper;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.branono.devicerecognizer.POSDevices;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    protected static String TAG = "SettingsFragment";


    protected Activity ctx;
    /**
     * Set by onSharedPreferenceChanged and cleared in onCreatePreferences and onDestroy. When it
     * is true at destroy time, a settings sync runs.
     */
    protected boolean EDITED = false;
    protected ListPreference list;

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {

        ctx = getActivity();
        EDITED = false;

        // With the stock option both local stock flags are forced off; this happens before the
        // preference XML is loaded, so the values are already written when the hierarchy is built.
        if (MerchantAccount.Companion.getInstance().hasStockOption()) {
            LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.STOCK_GESTION, false);
            LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.STOCK_GESTION_SERVICE, false);
        }

        addPreferencesFromResource(R.xml.preferences);
        PreferenceCategory printStickersPreferences = (PreferenceCategory) findPreference("print_stickers");
        PreferenceCategory stockCloudPreferences = (PreferenceCategory) findPreference("stock_cloud_category");

        PreferenceCategory cashlessPreferences = (PreferenceCategory) findPreference("cashless_category");
        PreferenceCategory customerDisplayPreferences = (PreferenceCategory) findPreference("customer_display");

        PreferenceCategory sharingConnectionPreferences = (PreferenceCategory) findPreference("sharing_connection");
        PreferenceCategory gehoConnectionPreferences = (PreferenceCategory) findPreference("geho_connection");
        PreferenceCategory sharingClientConnectionPreferences = (PreferenceCategory) findPreference("sharing_client_connection");
        PreferenceCategory itemNotePreferenceCategory = (PreferenceCategory) findPreference("take_note");

        CheckBoxPreference manualKitchenLevelPreference = (CheckBoxPreference) findPreference(LocalPreferenceConstant.MANUAL_KITCHEN_LEVEL.getReference());
        CheckBoxPreference cashflow = (CheckBoxPreference) findPreference(LocalPreferenceConstant.CASHFLOW.getReference());
        CheckBoxPreference cashflow_report = (CheckBoxPreference) findPreference(LocalPreferenceConstant.CASHFLOW_REPORT.getReference());
        CheckBoxPreference stock_gestion_CheckBoxPreference = (CheckBoxPreference) findPreference(LocalPreferenceConstant.STOCK_GESTION.getReference());
        CheckBoxPreference stock_gestion_service_CheckBoxPreference = (CheckBoxPreference) findPreference(LocalPreferenceConstant.STOCK_GESTION_SERVICE.getReference());
        CheckBoxPreference multiposSyncSetting = (CheckBoxPreference) findPreference(LocalPreferenceConstant.PREFERENCE_MULTIPOS_SYNC_SETTINGS.getReference());
        EditTextPreference cashflow_daily_EditText = (EditTextPreference) findPreference(LocalPreferenceConstant.CASHFLOW_DAILY.getReference());

        // The customer display category stays only on the six device models checked here and is
        // removed on every other device.
        if (!POSDevices.INSTANCE.isSunmiS2() && !POSDevices.INSTANCE.isSunmiT2() && !POSDevices.INSTANCE.isSunmiT1() && !POSDevices.INSTANCE.isSunmiT1Mini() && !POSDevices.INSTANCE.isIminD1PRO() && !POSDevices.INSTANCE.isPaxE()) {
            PreferenceScreen mPreferenceScreen = (PreferenceScreen) findPreference("preferenceScreen");
            if (mPreferenceScreen != null) {
                mPreferenceScreen.removePreference(customerDisplayPreferences);
            }
        }


        // Both local stock checkboxes can be toggled only when LicenceManager reports stock
        // management for this activity.
        if (stock_gestion_CheckBoxPreference != null)
            stock_gestion_CheckBoxPreference.setEnabled(LicenceManager.hasStockMangement(getActivity()));

        if (stock_gestion_service_CheckBoxPreference != null)
            stock_gestion_service_CheckBoxPreference.setEnabled(LicenceManager.hasStockMangement(getActivity()));


        // Runs before the cloud check below: with the stock option the local stock category is
        // removed and the cloud one kept, and without it the cloud category is removed.
        handleLocalStockSection();


        if (!MerchantAccount.Companion.getInstance().hasStockOption()) {
            PreferenceScreen mPreferenceScreen = (PreferenceScreen) findPreference("preferenceScreen");
            if (mPreferenceScreen != null) {
                mPreferenceScreen.removePreference(stockCloudPreferences);
            }
        }

        if (!MerchantAccount.Companion.getInstance().hasGehoOption()) {
            PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preferenceScreen");
            if (preferenceScreen != null) {
                preferenceScreen.removePreference(gehoConnectionPreferences);
            }
        }


        if (!MerchantAccount.Companion.getInstance().hasCashlessOption()) {
            PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preferenceScreen");
            if (preferenceScreen != null) {
                preferenceScreen.removePreference(cashlessPreferences);
            }
        }

        // The manual kitchen level checkbox is removed from the take_note category when
        // saleMethodHelper.hasSmKitchLevel() is false.
        if (!MyApplication.getInstance().getDatabase().saleMethodHelper.hasSmKitchLevel()) {
            if (itemNotePreferenceCategory != null) {
                itemNotePreferenceCategory.removePreference(manualKitchenLevelPreference);
            }
        }

        if (!MyApplication.getInstance().getPrintService().haveCitizenLabel()) {
            PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preferenceScreen");
            if (preferenceScreen != null) {
                preferenceScreen.removePreference(printStickersPreferences);
            }
        }



        // Exactly one of the two sharing categories is removed: the server-side one when this
        // device is an active multipos client, otherwise the client-side one.
        if (MultiPosClientService.isMultiposClientActive(ctx)) {
            PreferenceScreen mPreferenceScreen = (PreferenceScreen) findPreference("preferenceScreen");
            if (mPreferenceScreen != null) {
                mPreferenceScreen.removePreference(sharingConnectionPreferences);
            }
        } else {
            PreferenceScreen mPreferenceScreen = (PreferenceScreen) findPreference("preferenceScreen");
            if (mPreferenceScreen != null) {
                mPreferenceScreen.removePreference(sharingClientConnectionPreferences);
            }
        }


        // Below the hasEnoughRAM threshold, multipos mode is turned off in storage and the sharing
        // category is removed. If the branch above already removed it, removePreference finds
        // nothing and returns false.
        if (!Tools.hasEnoughRAM(ctx, 1.4f)) {
            LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.MULTIPOS_MODE, false);

            PreferenceScreen mPreferenceScreen = (PreferenceScreen) findPreference("preferenceScreen");
            if (mPreferenceScreen != null) {
                mPreferenceScreen.removePreference(sharingConnectionPreferences);
            }
        }

        if (cashflow_report != null) {
            cashflow_report.setEnabled(CashFundHelper.isEnable(ctx));
        }


        // The daily cashflow entry is enabled only when the cash fund is enabled and the cashflow
        // report is off. For example, with the cash fund enabled and CASHFLOW_REPORT true, the
        // entry is disabled.
        if (cashflow_daily_EditText != null) {
            cashflow_daily_EditText.setEnabled(CashFundHelper.isEnable(ctx) &&
                    !LocalPreferenceManager.getInstance(getActivity()).getBoolean(LocalPreferenceConstant.CASHFLOW_REPORT, false)
            );
        }


        if (multiposSyncSetting != null) {
            // Toggling the sync option immediately locks or unlocks every multipos-synced
            // preference. Returning true lets the new value be stored.
            multiposSyncSetting.setOnPreferenceChangeListener((preference, newValue) -> {
                Debug.d(TAG, "multiposSyncSettings");

                refreshMultiposSync((boolean) newValue);
                return true;
            });
        }


        if (cashflow != null) {
            // Without the cashflow licence a dialog is shown and false is returned, which rejects
            // the change so the checkbox keeps its old value. Otherwise the report entry follows
            // the new value, and the daily entry follows it only while the stored report flag is
            // false.
            cashflow.setOnPreferenceChangeListener((preference, newValue) -> {
                if (!LicenceManager.hasCashFlowManagement(getActivity())) {
                    new LicenceRestrictedDialog(ctx, R.string.restricted_cashflow).show();
                    return false;
                }
                if (cashflow_report != null) {
                    cashflow_report.setEnabled((boolean) newValue);
                }
                if (cashflow_daily_EditText != null) {
                    cashflow_daily_EditText.setEnabled((boolean) newValue &&
                            !LocalPreferenceManager.getInstance(getActivity()).getBoolean(LocalPreferenceConstant.CASHFLOW_REPORT, false)
                    );
                }
                return true;
            });
        }

        if (cashflow_report != null) {
            // Turning the report on disables the daily entry, and turning it off re-enables it.
            // This does not recheck the cashflow flag.
            cashflow_report.setOnPreferenceChangeListener((preference, newValue) -> {

                if (cashflow_daily_EditText != null) {
                    cashflow_daily_EditText.setEnabled(!(boolean) newValue);
                }
                return true;
            });
        }


        // Applies the initial lock. Multipos-synced preferences start disabled only when this
        // device is an active multipos client and the stored sync setting is true.
        refreshMultiposSync(MultiPosClientService.isMultiposClientActive(getContext()) && LocalPreferenceManager.getInstance(getContext()).getBoolean(LocalPreferenceConstant.PREFERENCE_MULTIPOS_SYNC_SETTINGS, false));
    }

    /**
     * Removes the local stock category when the account has the stock option or when the version
     * restriction applies. The restriction applies only for id_version 1 or 2, and only while
     * STOCK_GESTION is false. For example, id_version 2, STOCK_GESTION false and no stock option
     * give b = true, so the category is removed.
     */
    private void handleLocalStockSection() {
        PreferenceCategory stockPreferences = (PreferenceCategory) findPreference("stock_category");
        boolean leTarifEstStandard = MerchantAccount.Companion.getInstance().hasStockOption();

        boolean hasVersionRestrictive = false;

        if (getResources().getInteger(R.integer.id_version) == 1 || getResources().getInteger(R.integer.id_version) == 2) {
            hasVersionRestrictive = !LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.STOCK_GESTION, false);
        }


        boolean b = leTarifEstStandard || hasVersionRestrictive;

        if (b) {
            PreferenceScreen mPreferenceScreen = (PreferenceScreen) findPreference("preferenceScreen");
            if (mPreferenceScreen != null && stockPreferences != null) {
                mPreferenceScreen.removePreference(stockPreferences);
            }
        }
    }

    /**
     * Walks every LocalPreferenceConstant and, for those flagged isMultiposSync, disables the
     * matching on-screen preference when isSyncCheck is true and enables it otherwise. Constants
     * with no preference on this screen are skipped by the null check.
     */
    private void refreshMultiposSync(boolean isSyncCheck) {
        for (LocalPreferenceConstant preference : LocalPreferenceConstant.values()) {
            if (preference.isMultiposSync()) {
                try {
                    Preference multiposPreference = findPreference(preference.getReference());
                    if (multiposPreference != null) {
                        multiposPreference.setEnabled(!isSyncCheck);
                    }
                } catch (Exception e) {
                    Debug.d(TAG, "Exception " + e.getMessage());
                }
            }

        }
    }


    @Override
    public void onResume() {
        Debug.d(TAG, "onResume() is called");
        super.onResume();
        // The listener is registered only while the fragment is resumed, so only changes made
        // while it is visible set EDITED.
        android.content.SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        Debug.d(TAG, "onPause() is called");
        // Unregistered before super.onPause to mirror the registration in onResume and stop change
        // callbacks while paused.
        android.content.SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Debug.d(TAG, "onDestroy() is called");
        // Both sync paths can run for one edited session: a dispatch when a multipos server
        // service exists, and a SyncSettingTask when this device is an active multipos client.
        if (EDITED) {
            EDITED = false;
            if (MyApplication.getInstance().getMultiposServerService() != null) {
                MyApplication.getInstance().getMultiposServerService().dispatch_settings_sync();
            }
            if (MultiPosClientService.isMultiposClientActive(getContext()))
                new SyncSettingTask().execute(ctx);
        }
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(android.content.SharedPreferences sharedPreferences, String key) {
        Debug.d(TAG, "onSharedPreferenceChanged");
        // Any key counts as an edit; the key itself is not inspected.
        EDITED = true;
    }

}
