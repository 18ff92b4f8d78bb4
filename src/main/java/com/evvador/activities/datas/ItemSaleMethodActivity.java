/*
 * Shows the merchant's sale methods in a grid, lets the user create, edit, duplicate, archive and
 * delete them, and sends every change to the server. The activity, its adapter and the edit dialog
 * share one `items` list, which `list()` refills from the local database. Each server request goes
 * through `Synchronization` with one main-thread `handler`. After an add or delete succeeds, the
 * handler starts a full synchronization, and only when that finishes is the list reloaded and
 * redrawn. When the account lacks the online-order option, a placeholder webshop row with the
 * sentinel id -987654 is added, and the edit and archive actions treat that id specially.
 */
package com.evvador.activities.datas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.SaleMethodIcon;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.MyDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.TypeFormDialog;
import com.evvador.handler.EditDataHandler;
import com.evvador.http.Synchronization;
import com.evvador.preferences.GridSizeSettings;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemSaleMethodActivity extends MyAppCompatActivity {
	/**
	 * Log tag passed to `Debug` by `edit()` and `archive()`.
	 */
	protected static String TAG = "ItemSaleMethodActivity";
	/**
	 * Same object as `this`, kept as an `Activity` so that dialogs, resources and
	 * `Synchronization` calls get a context.
	 */
	private Activity ctx;
	private LineAdapter adapter;
	private ProgressDialog progressDialog;
	private Handler handler;
	/**
	 * Shared list, with no copy made. The adapter reads it on every bind, and the dialog's
	 * duplicate spinner copies it at construction. `onValidation` maps spinner positions back into
	 * it, so it must not change while a dialog is open.
	 */
	private List<SaleMethod> items = new ArrayList<>();
    
    @SuppressLint("HandlerLeak")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_item_detail_v7);
        ctx = this;
		RecyclerView recycler = findViewById(android.R.id.list);
        FloatingActionButton actionButton = findViewById(R.id.btnItemAdd);

		MaterialToolbar toolbar = findViewById(R.id.toolbar);
		ActionBar actionBar;
        setSupportActionBar(toolbar);
		// `requireNonNull` throws if `setSupportActionBar` above did not install the toolbar as
		// the action bar.
		actionBar = Objects.requireNonNull(super.getSupportActionBar());
		actionBar.setDisplayHomeAsUpEnabled(true);
        
        // Passing null opens the dialog in create mode, which shows the duplicate section.
        actionButton.setOnClickListener(v -> {
            saleMethodDialog = new SaleMethodDialog(null);
            saleMethodDialog.show();
        });

		items = new ArrayList<>();
        adapter = new LineAdapter() {
			@Override
			public void onEdit(SaleMethod field) {
				// The virtual webshop entry opens the online shop form instead of the editor
				if(field.getId() == -987654){
					new TypeFormDialog(ctx, TypeFormDialog.TypeFormEnum.webshop).show();

				} else {
					// Stored in the field so that the handler's success callbacks can dismiss the
					// dialog once the server answers.
					saleMethodDialog = new SaleMethodDialog(field);
					saleMethodDialog.show();
				}
			}

			@Override
			public void onRemove(SaleMethod field) {
				// `delete()` only asks for confirmation here; the request is sent from the confirm
				// dialog.
				delete(field);
			}
		};
        progressDialog = new ProgressDialog(ctx, null);

        // Set up the RecyclerView
		GridLayoutManager gridLayoutManager = new GridLayoutManager(ctx, GridSizeSettings.getTPEColumns(ctx));
		gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
		
		
        recycler.setLayoutManager(gridLayoutManager);
        recycler.setAdapter(adapter);
        // Uses the main looper, so every callback below runs on the UI thread and may touch views.
        // `EditDataHandler` sends each server result to one of these overrides.
        handler = new Handler(Looper.getMainLooper(),
				new EditDataHandler(ctx, progressDialog) {
					// After a successful add, the progress and edit dialogs close. `synchronize()`
					// then shows the progress dialog again, and the list is only refreshed later,
					// in `onSynchronized`.
					@Override
					public void onAdded(JSONObject jsonObject) {
						if(progressDialog.isShowing())
							progressDialog.dismiss();
						if(saleMethodDialog != null)
							saleMethodDialog.dismiss();
						synchronize();
					}

					// Last step of the add/delete chain: `list()` rereads the now-synchronized
					// local database.
					@Override
					public void onSynchronized(JSONObject jsonObject) {
						if(progressDialog.isShowing())
							progressDialog.dismiss();
						list();
					}

					// Follows the same path as `onAdded`: close the dialogs, then resynchronize
					// before reloading.
					@Override
					public void onDeleted(JSONObject jsonObject) {
						if(progressDialog.isShowing())
							progressDialog.dismiss();
						if(saleMethodDialog != null)
							saleMethodDialog.dismiss();
						synchronize();
					}

					@Override
					public void onShowMessage(int messageId) {

					}

					// Only the progress dialog is closed here, and the list keeps its current
					// contents.
					@Override
					public void onSynchronizeError(JSONObject message) {
						if(progressDialog.isShowing())
							progressDialog.dismiss();
						AlertView.showAlert(ctx.getString(R.string.error), getString(R.string.error_synchronize), ctx, null);
					}

					// Shows the server's `message` field when it has one, and a generic retry text
					// otherwise. The edit dialog is not dismissed, so the user can correct the
					// input and save again.
					@Override
					public void onAddError(JSONObject message) {
						if(progressDialog.isShowing())
							progressDialog.dismiss();
						try {
							AlertView.showAlert(ctx.getString(R.string.error), message.getString("message"), ctx, null);
						} catch (JSONException e) {
							AlertView.showAlert(ctx.getString(R.string.error), getString(R.string.error_retry), ctx, null);
						}
					}
				});

		// The first fill uses only the local database; no synchronization is started on opening.
		list();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The toolbar's up arrow closes this screen.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the progress dialog and syncs the "salemethods" data from "/sale_methods". The result
	 * comes back through `handler` as `onSynchronized` or `onSynchronizeError`.
	 */
	private void synchronize() {
		progressDialog.setTitle(getString(R.string.synchronization_in_progress));
		progressDialog.show();
		Synchronization.synchronize("salemethods", "/sale_methods", ctx, handler);
	}

	/**
	 * Form for one sale method. A null `saleMethod` means create mode, and a non-null one means
	 * edit mode with its values filled in. `onValidation` builds a new object from the widgets and
	 * never writes the form back into the given one.
	 */
	class SaleMethodDialog extends MyDialog {
        private final EditText name, valueMinimumAmountOrders, LimitOrderSlotEditText, delayForScheduleOrderText;
        private final Spinner duplicateSpinner;
		protected SaleMethod saleMethod;
		protected AlertDialog dialog;
        private final CheckBox autoOpen, waitingWhenCash;
        private final SwitchMaterial actionActiveOrdersOnline, activeCommand, switchActifOnBilling;
	    private final ColorPicker picker;
        private final SVBar svBar;
        private final Spinner valueScheduleSpinner;
        /**
         * Minutes for each order-slot spinner position, parallel to the labels: position 3 means
         * 120 minutes.
         */
        private final int[] valueCreneauHoraire;
		private final Spinner kitchenSpinner;

		/**
		 * The auto-open, waiting-when-cash and kitchen controls are usable only while the billing
		 * switch is on. This runs on each click of the switch and once when edit mode is loaded.
		 */
		private void setVisibilitySwitchActifOnBilling(){
			if (switchActifOnBilling.isChecked()){
				autoOpen.setEnabled(true);
				waitingWhenCash.setEnabled(true);
				kitchenSpinner.setEnabled(true);
			}
			else
			{
				autoOpen.setEnabled(false);
				waitingWhenCash.setEnabled(false);
				kitchenSpinner.setEnabled(false);
			}
		}
		/**
		 * Reads `saleMethod`, so it is only called in edit mode. The delay label switches to its
		 * delivery wording when shipping cost or delivery is enabled.
		 */
		private void setVisibilityActionManagementOfDeliveriesSwitch(){
			name.clearFocus();

			TextView getDelayForScheduleOrderLibelleText = (TextView) findViewById(R.id.delayForScheduleOrderLibelle);
			if (saleMethod.isEnableShippingCost() || saleMethod.isEnableDelivery()){
				getDelayForScheduleOrderLibelleText.setText(ctx.getResources().getString(R.string.delay_for_schedule_order_on_deliveries));
			}
			else
			{
				getDelayForScheduleOrderLibelleText.setText(ctx.getResources().getString(R.string.delay_for_schedule_order));
			}

		}
		/**
		 * Also edit-mode only. When shipping cost is enabled, the minimum amount, slot limit, slot
		 * size and delay fields are disabled; otherwise all four are enabled.
		 */
		private void setVisibilityActionManagementOfExpeditionsSwitch(){
			if (saleMethod.isEnableShippingCost())
			{
				valueMinimumAmountOrders.setEnabled(false);
				LimitOrderSlotEditText.setEnabled(false);
				valueScheduleSpinner.setEnabled(false);
				delayForScheduleOrderText.setEnabled(false);
			}
			else{
				valueMinimumAmountOrders.setEnabled(true);
				LimitOrderSlotEditText.setEnabled(true);
				valueScheduleSpinner.setEnabled(true);
				delayForScheduleOrderText.setEnabled(true);
			}

		}

        @SuppressLint("SuspiciousIndentation")
        SaleMethodDialog(SaleMethod saleMethod){
			super(ctx, View.inflate(ctx, R.layout.sale_method_dialog, null));
            this.saleMethod = saleMethod;
			// Save calls `onValidation`, and cancel just closes the dialog without a request.
			setPositiveListener(v -> onValidation());
            this.setNegativeListener(v -> dismiss());

            name = getView().findViewById(R.id.editText1);
            autoOpen = getView().findViewById(R.id.checkBox1);
            waitingWhenCash = getView().findViewById(R.id.checkBox2);
            LinearLayout duplicateSection = getView().findViewById(R.id.duplicateSection);
            duplicateSpinner = getView().findViewById(R.id.duplicateSpinner);
            actionActiveOrdersOnline = getView().findViewById(R.id.ActiveCommandOnline);
            switchActifOnBilling = getView().findViewById(R.id.switchActifOnBilling);
            switchActifOnBilling.setOnClickListener(view -> setVisibilitySwitchActifOnBilling());
            picker = (ColorPicker) findViewById(R.id.picker);
            svBar = (SVBar) findViewById(R.id.svbar);
            // The saturation/value bar is attached to the colour picker, and the previous colour
            // is not drawn in its centre.
            picker.addSVBar(svBar);
            picker.setShowOldCenterColor(false);
			TextView billingTitle = getView().findViewById(R.id.billingTitle);
			// Each section heading gets a `round_corner` background tinted with a fixed colour.
			Drawable billingDrawable = ItemSaleMethodActivity.this.getResources().getDrawable(R.drawable.round_corner);
			billingDrawable.setColorFilter(Color.parseColor("#1565c0"), PorterDuff.Mode.SRC_ATOP);
			billingTitle.setBackground(billingDrawable);

			TextView ordersTitle = getView().findViewById(R.id.ordersTitle);
			Drawable ordersDrawable = ItemSaleMethodActivity.this.getResources().getDrawable(R.drawable.round_corner);
			ordersDrawable.setColorFilter(Color.parseColor("#00695c"), PorterDuff.Mode.SRC_ATOP);
			ordersTitle.setBackground(ordersDrawable);

            activeCommand = getView().findViewById(R.id.ActiveCommand);
            valueMinimumAmountOrders = getView().findViewById(R.id.valueMinimumAmountOrders);
            LimitOrderSlotEditText = getView().findViewById(R.id.LimitOrderSlotEditText);
            delayForScheduleOrderText = getView().findViewById(R.id.delayForScheduleOrderText);
            actionActiveOrdersOnline.setOnClickListener(view -> {
            });
            valueScheduleSpinner = (Spinner) findViewById (R.id.valueScheduleSpinner);

			// Display labels for `valueCreneauHoraire`; both must keep the same order and length.
			String[] texte = {"15 minutes", "30 minutes", "1 heure", "2 heures", "4 heures"};
            valueCreneauHoraire= new int[5];
            valueCreneauHoraire[0]= 15;
            valueCreneauHoraire[1]= 30;
            valueCreneauHoraire[2]= 60;
            valueCreneauHoraire[3]= 120;
            valueCreneauHoraire[4]= 240;

			ArrayAdapter<String> valueScheduleSpinnerAdapter = new ArrayAdapter<>(ctx,
							android.R.layout.simple_spinner_dropdown_item, texte);

            valueScheduleSpinner.setAdapter(valueScheduleSpinnerAdapter);

			// The kitchen spinner's position is used directly as the sale method's kitchen level,
			// both when loading and when saving.
			kitchenSpinner = getView().findViewById(R.id.kitchenSpinner);
			ArrayAdapter<String> kitchenSpinnerAdapter = new ArrayAdapter<>(ctx,
							android.R.layout.simple_spinner_dropdown_item,
							ItemSaleMethodActivity.this.getResources().getStringArray(R.array.KitchenSaleMethod));
			kitchenSpinner.setAdapter(kitchenSpinnerAdapter);

            // Position 0 is a "---" entry meaning no duplication, followed by `items` in list
            // order. Position p > 0 therefore maps to `items.get(p - 1)`: with items [A, B],
            // picking position 2 gives B.
            ArrayAdapter<SaleMethod> adapter = new ArrayAdapter<>(ctx,
				    android.R.layout.simple_spinner_item, new ArrayList<SaleMethod>());
            adapter.add(new SaleMethod(0, "---"));
            adapter.addAll(items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Apply the adapter to the spinner
            duplicateSpinner.setAdapter(adapter);

		    // Both order switches stay disabled unless the merchant account has the matching
		    // option.
		    activeCommand.setEnabled(
		    		MerchantAccount.Companion.getInstance().hasOption("ORDER_GESTION"));
		    actionActiveOrdersOnline.setEnabled(
		    		MerchantAccount.Companion.getInstance().hasOption("ONLINE_ORDER_GESTION"));

            if(saleMethod != null) {
                name.setText(saleMethod.getName());

                // The stored level selects the spinner position directly, for example level 2
                // selects the third entry.
                kitchenSpinner.setSelection(saleMethod.getKitchenLevel());
                autoOpen.setChecked(saleMethod.isAutoOpen());
                waitingWhenCash.setChecked(saleMethod.isWaitingWhenCash());
                duplicateSection.setVisibility(View.GONE);

                // Selects the slot whose minutes match the stored value. If none matches (for
                // example 45), the spinner keeps its first entry, and saving would then store 15.
                for (int i = 0; i < valueCreneauHoraire.length; i++) {
                    if (valueCreneauHoraire[i] == saleMethod.getOrderSlot()) {
                        valueScheduleSpinner.setSelection(i);
                        break;
                    }
                }

                switchActifOnBilling.setChecked(saleMethod.isEnableNote());

                // Clears the flag on the shown object itself, which is the entry in `items`, so
                // the switch appears off when the option is missing.
                if(!MerchantAccount.Companion.getInstance().hasOption("ORDER_GESTION"))
                    saleMethod.setEnableOrder(false);

                activeCommand.setChecked(saleMethod.isEnableOrder());
                picker.setColor(saleMethod.getColorInt());

                if(!MerchantAccount.Companion.getInstance().hasOption("ONLINE_ORDER_GESTION"))
                    saleMethod.setEnableOrderOnline(false);

                actionActiveOrdersOnline.setChecked(saleMethod.isEnableOrderOnline());
                valueMinimumAmountOrders.setText(saleMethod.getMinimumOrder());
                LimitOrderSlotEditText.setText(saleMethod.getLimitOrderSlot());
                delayForScheduleOrderText.setText(saleMethod.getLimitOrderGap());

				// Runs after all values are set, because the enable states depend on the billing
				// switch and on the stored shipping and delivery flags.
				setVisibilitySwitchActifOnBilling();
				setVisibilityActionManagementOfDeliveriesSwitch();
				setVisibilityActionManagementOfExpeditionsSwitch();
            }
			else
			{
				// Create-mode defaults: kitchen level 1 and a blue colour.
				kitchenSpinner.setSelection(1);
				picker.setColor(Color.parseColor("#2980b9"));
			}

            // Runs after the billing-switch logic, so a missing kitchen-level licence leaves the
            // spinner disabled when the dialog opens.
            kitchenSpinner.setEnabled(LicenceManager.hasKitchenLevelManagement(ctx));

	        // Keeps the soft keyboard hidden when the dialog appears. `requireNonNull` throws if
	        // the dialog has no window.
	        Window view = get().getWindow();
	        Objects.requireNonNull(view)
			        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        
        private void onValidation()
        {
            // The name is trimmed and uppercased in the default locale, so " terrasse " becomes
            // "TERRASSE". An empty name is not rejected here.
            String sTyped = this.name.getText().toString().trim().toUpperCase(Locale.getDefault());
            long use_duplication_from = 0;

            // -1 marks a new entry. In edit mode the original id is copied, and `edit()` then
            // picks UPDATE because the id is above zero.
            SaleMethod newSaleMethod = new SaleMethod(-1, sTyped);
            if(saleMethod != null)
				newSaleMethod.setId(saleMethod.getId());
			else {
				// Position 0 is the "---" entry, so the list index is shifted by one
				if(duplicateSpinner.getSelectedItemPosition() > 0)
	                use_duplication_from = items.get(duplicateSpinner.getSelectedItemPosition() - 1).getId();
			}

            
            // The mask drops the alpha byte, and `%06X` pads to six uppercase hex digits:
            // 0xFF2980B9 becomes "#2980B9".
            newSaleMethod.setColor(String.format("#%06X", (0xFFFFFF & picker.getColor())));
            // Every save sends the entry as not archived, whatever state it had.
            newSaleMethod.setArchived(false);
            newSaleMethod.setAutoOpen(autoOpen.isChecked());
            newSaleMethod.setKitchenLevel(kitchenSpinner.getSelectedItemPosition());
            newSaleMethod.setWaitingWhenCash(waitingWhenCash.isChecked());
            newSaleMethod.setEnableNote(switchActifOnBilling.isChecked());
            // Converts the slot spinner position to minutes, so position 1 gives 30.
            newSaleMethod.setOrderSlot(valueCreneauHoraire[valueScheduleSpinner.getSelectedItemPosition()]);
            newSaleMethod.setEnableOrder(activeCommand.isChecked());
            newSaleMethod.setEnableOrderOnline(actionActiveOrdersOnline.isChecked());

			// Each blank numeric field is sent as "0" instead of an empty string.
			if(valueMinimumAmountOrders.getText() != null && !valueMinimumAmountOrders.getText().toString().isEmpty())
				newSaleMethod.setMinimumOrder(valueMinimumAmountOrders.getText().toString());
			else
				newSaleMethod.setMinimumOrder("0");

			if(LimitOrderSlotEditText.getText() != null && !LimitOrderSlotEditText.getText().toString().isEmpty())
				newSaleMethod.setLimitOrderSlot(LimitOrderSlotEditText.getText().toString());
			else
				newSaleMethod.setLimitOrderSlot("0");

			if(delayForScheduleOrderText.getText() != null && !delayForScheduleOrderText.getText().toString().isEmpty())
				newSaleMethod.setLimitOrderGap(delayForScheduleOrderText.getText().toString());
			else
				newSaleMethod.setLimitOrderGap("0");
            
			edit(newSaleMethod, use_duplication_from);
        }
    }
    /**
     * Binds rows straight from the outer `items` list. The activity supplies the edit and remove
     * actions as the two abstract callbacks.
     */
    private abstract class LineAdapter extends RecyclerView.Adapter<LineAdapter.ViewHolder> {

        @Override
        public int getItemCount() {
            return items.size();
        }
        @NonNull
        @Override
        public LineAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
	        return new ViewHolder(viewGroup.getContext(), LayoutInflater.from(viewGroup.getContext()).inflate
			        (R.layout.adapter_datas_2_lines_2_buttons, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

	        // Rows are recycled, so each bind resets visibility, colours and listeners from the
	        // current item.
	        viewHolder.deleteLog.setVisibility(View.GONE);
	        viewHolder.actionArchived.setVisibility(View.VISIBLE);
	        viewHolder.textView.setText(items.get(i).getName());

            viewHolder.textView2.setText("");
            viewHolder.imageView.setImageResource(SaleMethodIcon.INSTANCE.getIconForName(items.get(i).getName()));
	        // An archived row shows its switch off, greys its text and icon, and only then offers
	        // the delete button. An active row shows its switch on and tints the icon with the
	        // method's colour.
	        if(items.get(i).isArchived()){

                viewHolder.actionArchived.setChecked(false);
                viewHolder.deleteLog.setVisibility(View.VISIBLE);
                // The listeners capture position `i`, which stays valid because every reload ends
                // with `notifyDataSetChanged`.
                viewHolder.deleteLog.setOnClickListener(view -> onRemove(items.get(i)));
                viewHolder.textView.setTextColor(ctx.getResources().getColor(R.color.light_black));
                viewHolder.textView2.setTextColor(ctx.getResources().getColor(R.color.light_black));
				viewHolder.imageView.setColorFilter(ctx.getResources().getColor(R.color.light_black), PorterDuff.Mode.SRC_ATOP);

			} else {


		        viewHolder.actionArchived.setChecked(true);
		        viewHolder.deleteLog.setVisibility(View.GONE);
		        viewHolder.textView.setTextColor(ctx.getResources().getColor(R.color.black));
		        viewHolder.textView2.setTextColor(ctx.getResources().getColor(R.color.black));
		        viewHolder.imageView.setColorFilter(items.get(i).getColorInt(), PorterDuff.Mode.SRC_ATOP);
	        }

			viewHolder.editLog.setVisibility(View.VISIBLE);
			viewHolder.editLog.setOnClickListener(view -> onEdit(items.get(i)));

            // For the webshop placeholder the switch opens the online-shop form, and the rebind
            // puts the switch back to its archived (off) look. For other rows, `archive()` sends
            // the toggle. The local item does not change until the next reload, so an archived
            // row's switch is reset to off right away.
            viewHolder.actionArchived.setOnClickListener(view -> {
                if(items.get(i).getId() == -987654){
                    new TypeFormDialog(ctx, TypeFormDialog.TypeFormEnum.webshop).show();
                    notifyDataSetChanged();
                } else {
                    archive(items.get(i));
                    if(items.get(i).isArchived())
                        viewHolder.actionArchived.setChecked(false);
                }
    		});
            
            // Subtitle parts joined with ", ", so ["A", "B"] becomes "A, B". The placeholder row
            // also hides its delete button, even though it is marked archived.
            List<String> details = new ArrayList<>();
            if(items.get(i).getId() == -987654){
                viewHolder.deleteLog.setVisibility(View.GONE);
                details.add("WEBSHOP");

            }

            if(items.get(i).isAutoOpen())
                details.add(ctx.getString(R.string.automatic_opening_note));

            if(items.get(i).isWaitingWhenCash())
                details.add(ctx.getString(R.string.activate_delivery));
            
            // When there are no details the subtitle is hidden rather than left blank.
            if(details.isEmpty())
                viewHolder.textView2.setVisibility(View.GONE);
            else {
                viewHolder.textView2.setVisibility(View.VISIBLE);
                viewHolder.textView2.setText(Tools.implode(", ", details));
            }
        }
		public abstract void onEdit(SaleMethod field);
		public abstract void onRemove(SaleMethod field);

		class ViewHolder extends RecyclerView.ViewHolder {

			public TextView	textView, textView2;
			public SwitchMaterial actionArchived;
            public MaterialButton deleteLog, editLog;
            public ImageView imageView;

			/**
			 * Every row starts with the generic sale-method icon until bind replaces it with the
			 * named one.
			 */
			public ViewHolder(Context ct, View v) {
				super(v);
				textView = v.findViewById(R.id.adapter_datas_title);
                textView2 = v.findViewById(R.id.adapter_datas_subtitle);
				actionArchived = v.findViewById(R.id.actionArchived);
                deleteLog = v.findViewById(R.id.deleteLog);
                editLog = v.findViewById(R.id.editLog);
                imageView = v.findViewById(R.id.imageView1);
	            imageView.setImageResource(R.drawable.ic_action_sale_method);
			}
		}
	}

	/**
	 * The most recently opened edit dialog, dismissed by the handler after an add or delete
	 * succeeds. It is never cleared.
	 */
	private SaleMethodDialog saleMethodDialog;
	/**
	 * An id above 0 sends UPDATE. Otherwise ADD is sent, with `duplicate_from` added as a string
	 * when a source was picked. If adding that key fails, the error is only logged and the add
	 * goes ahead without duplication.
	 */
	private void edit(SaleMethod newSaleMethod, long use_duplication_from)
	{
		Debug.d(TAG, "edit() is called");

		JSONObject json = newSaleMethod.toJSON();

		if(newSaleMethod.getId() > 0)
		{
			progressDialog.setTitle(getString(R.string.is_editing));
			progressDialog.show();
			Synchronization.operateNewAPI(ctx, "UPDATE", "/sale_methods", handler, json, null);
		} else {
			try {
				if(use_duplication_from > 0)
					json.put("duplicate_from", String.valueOf(use_duplication_from));
			} catch (JSONException e) {
				Debug.d(TAG, "JSONException " + e.getMessage());
			}

			progressDialog.setTitle(getString(R.string.adding_in_progress));
			progressDialog.show();
			Synchronization.operateNewAPI(ctx, "ADD", "/sale_methods", handler, json, null);
		}
	}
    /**
     * Reached only from archived rows, since the delete button is shown only for them. The DELETE
     * request is sent only after the user confirms, and a successful delete leads to a
     * resynchronization.
     */
    private void delete(SaleMethod saleMethod) {

	    ConfirmDialog confirmDialog = new ConfirmDialog(R.string.ok, R.string.action_cancel, getString(R.string.delete), getString(R.string.confirm_delete), ctx) {
		    @Override
		    public void onValid() {
				progressDialog.setTitle(getString(R.string.is_removing));
				progressDialog.show();
				Synchronization.operateNewAPI(ctx, "DELETE", "/sale_methods", handler, saleMethod.toJSON(), null);

		    }

		    @Override
		    public void onCancel() {

		    }
	    };
	    confirmDialog.show();
    }

    private void archive(SaleMethod saleMethod) {
		Debug.d(TAG, "archive() is called");
        // The request inverts the current state: an archived entry is sent `archive` 0 to
        // reactivate it, and an active one is sent 1. The title follows the same choice.
        progressDialog.setTitle(getString(saleMethod.isArchived() ? R.string.is_activing : R.string.is_archiving));
		progressDialog.show();
		try {
			JSONObject json = new JSONObject();
			json.put("archive", saleMethod.isArchived() ? 0 : 1);
			// Only the id and the archive flag are sent, not the whole object.
			json.put("id", saleMethod.getId());
			Synchronization.operateNewAPI(ctx, "UPDATE", "/sale_methods", handler, json, null);
		} catch (JSONException e) {
			Debug.e(TAG, "JSONException " + e.getMessage());
		}
	}

    /**
     * Clears and refills the existing list instead of replacing it, so the adapter, which reads
     * the outer field, sees the new contents after `notifyDataSetChanged`.
     */
    public void list() {
		
		items.clear();
	    items.addAll(MyApplication.getInstance().getDatabase().saleMethodHelper.getAll(-1));

		// Without the online order option, show a placeholder entry for the webshop
		if(!MerchantAccount.Companion.getInstance().hasOption("ONLINE_ORDER_GESTION")){
			// The sentinel id -987654 is what `onEdit` and the adapter check to recognise this
			// placeholder. It is marked archived so it is drawn greyed with its switch off, and it
			// is always added last.
			SaleMethod webshopSaleMethod = new SaleMethod(-987654, getString(R.string.online_sale).toUpperCase());
			webshopSaleMethod.setArchived(true);

			items.add(webshopSaleMethod);
		}

		adapter.notifyDataSetChanged();
    }
}
