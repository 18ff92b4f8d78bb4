/*
 * Checks an asset reference before it becomes a payment movement. verify stops when the licence
 * lacks asset management or when the payment list already holds an asset movement with that
 * reference. Otherwise it looks the asset up with GetAssetTask, shows it in ScAssetDialog, and
 * calls check when that dialog confirms. check either refuses the asset or builds a Movement and
 * hands it to the subclass through onVerified.
 */
package com.evvador.manager;

import android.app.Activity;

import com.evvador.R;
import com.evvador.asynctask.assets.GetAssetTask;
import com.evvador.datas.Asset;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.dialogs.ScAssetDialog;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PaymentArrayList;

/**
 * Read Asset, display it, and send it to callback
 */
public abstract class AssetManager {
    private final Activity ctx;

    protected AssetManager(Activity activity){
        this.ctx = activity;
    }

    /**
     * A movement matches only if its payment mean is CONSTANT_ASSET and its comment equals the
     * reference exactly.
     */
    private boolean hasAsset(PaymentArrayList movements, String reference) {
        for (Movement s : movements) {
            if(s.getPaymentMean().getId() == MovementConstant.CONSTANT_ASSET && s.getComment().equals(reference))
                return true;
        }
        return false;
    }

    public void verify(PaymentArrayList mList, String currentDate, String reference) {
        if(!LicenceManager.hasAssetManagement(ctx)){
            new LicenceRestrictedDialog(ctx, R.string.restricted_assets).show();
            return;
        }

        // A null list skips the duplicate check and goes straight to the lookup.
        if(mList != null && hasAsset(mList, reference)){
            AlertView.showAlert(reference, ctx.getString(R.string.asset_used), ctx, null);
            return;
        }

        new GetAssetTask(ctx, reference, 1, false) {
            @Override
            public void onNotFound(String mReference) {
                // Shows the reference the task reports, with the not-found message.
                AlertView.showAlert(mReference, AssetManager.this.ctx.getString(R.string.reference_not_find), AssetManager.this.ctx, null);
            }

            @Override
            public void onSuccess(Asset asset) {
                ScAssetDialog scAssetDialog = new ScAssetDialog(AssetManager.this.ctx, asset, () -> check(asset, currentDate));
                scAssetDialog.show();
            }
        }.execute();
    }

    /**
     * Branch order matters. A used asset is refused first. An expired asset reaches the acceptance
     * prompt only if it is not private or belongs to this point of sale. For example, an expired
     * asset with privacy 1 from point of sale 3, checked at point of sale 5, falls to the
     * not-authorized branch.
     */
    public void check(Asset asset, String currentDate){
        if(asset.isUsed()){
            AlertView.showAlert(asset.getReference(), ctx.getString(R.string.asset_used), ctx, null);

        } else if(asset.isExpired(currentDate) && (asset.getPrivacy() != 1 || asset.getPointOfSale() == MyApplication.getPointOfSaleInfos().getId())){
            // l'opérateur doit accepter l'expiration
            AlertView.confirmAlert(R.string.accept, R.string.back,
                    ctx.getString(R.string.error), ctx.getString(R.string.asset_expired),
                    ctx, () -> {
                        // The movement is created only after the operator accepts and
                        // PermissionManager grants code 17; choosing back creates nothing.
                        PermissionManager.execute(ctx, 17, () -> {
                            Movement movementAsset = new Movement(1, 1, MovementConstant.getAsset(ctx), asset.getAmount(), Tools.now(), currentDate, asset.getReference(), MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
                            onVerified(movementAsset);
                        });
                        return null;
                    }, null);

        } else if(asset.getPrivacy() == 1 && asset.getPointOfSale() != MyApplication.getPointOfSaleInfos().getId()){
            AlertView.showAlert(asset.getReference(), ctx.getString(R.string.asset_not_authorized), ctx, null);

        } else {
            Movement movementAsset = new Movement(1, 1, MovementConstant.getAsset(ctx), asset.getAmount(), Tools.now(), currentDate, asset.getReference(), MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
            onVerified(movementAsset);
        }
    }

    public abstract void onVerified(Movement movementAsset);

}
