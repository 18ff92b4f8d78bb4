/*
 * Edits a free-text comment for an order line and offers past comments for the same orderable as
 * one-tap choices. The constructor pre-fills the input with the line's current comment and hides
 * the history section. It then starts GetCommentsTask, whose result replaces the list contents and
 * reveals the section when it is not empty. Picking a history entry or pressing OK both go through
 * performClick, which records the text for the orderable and asks the subclass whether to close.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Orderable;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

public abstract class ProductCommentDialog extends MyDialog {

    /**
     * Backing list shared with the adapter; it is changed in place so the adapter keeps seeing the
     * same list.
     */
    protected ArrayList<String> comments;
    protected Orderable orderable;
    protected ListView list;
    protected ArrayAdapter<String> adapter;
    protected EditText input;


    ProductCommentDialog(Activity activity, OrderDetail orderDetail) {
        super(activity, View.inflate(activity, R.layout.product_comment_dialog, null));

        setTitle(R.string.comment);

        orderable = orderDetail.getOrderable();

        final LinearLayout linear_layout_history = getView().findViewById(R.id.linearLayout1);
        // Stays hidden until the history load returns at least one comment.
        linear_layout_history.setVisibility(View.GONE);

        input = getView().findViewById(R.id.editText1);

        list = getView().findViewById(R.id.listView1);
        comments = new ArrayList<>();
        adapter = new ArrayAdapter<String>
                (activity, android.R.layout.simple_list_item_single_choice, comments);
        list.setAdapter(adapter);

        if(orderDetail.getComment() != null) {
            input.setText(orderDetail.getComment());
        }
        // Choosing a past comment copies it into the input and validates straight away, with no
        // second tap on OK.
        list.setOnItemClickListener((adapterView, view, i, l) -> {
            input.setText(comments.get(i));
            performClick();
        });

        new GetCommentsTask(orderable) {

            @Override
            public void onPostExecute(ArrayList<String> comments) {
                // Clearing before addAll replaces the history, so the list shows only the loaded
                // entries.
                ProductCommentDialog.this.comments.clear();
                ProductCommentDialog.this.comments.addAll(comments);
                adapter.notifyDataSetChanged();
                linear_layout_history.setVisibility(ProductCommentDialog.this.comments.isEmpty() ? View.GONE : View.VISIBLE);
            }

        }.execute();
        // Annuler la sélection
        setNegativeListener(view -> dismiss());
        // Valider la sélection
        setPositiveListener(view -> performClick());

        input.requestFocus();

    }

    /**
     * A non-blank text is saved to the orderable's comment history before the subclass is asked.
     * The save therefore happens even when onOkClicked returns false and the dialog stays open.
     * Blank or whitespace-only text is passed to onOkClicked without being saved.
     */
    private void performClick() {
        if(!input.getText().toString().trim().isEmpty())
            MyApplication.getInstance().getDatabase().comProHelper.add(orderable, input.getText().toString());

        if(onOkClicked(input.getText().toString())) {
            dismiss();
        }
    }

    public abstract boolean onOkClicked(String comment);


    /* INTERNAL CLASS */

    abstract static class GetCommentsTask{

        protected Orderable orderable;

        public GetCommentsTask(Orderable orderable) {
            this.orderable = orderable;
        }

        protected void execute() {


            // doInBackground is passed to Observable.Companion.fromCallable as the work. The
            // success callback casts the result to ArrayList and forwards it to onPostExecute, and
            // the error callback only logs, so a failed load leaves the history hidden.
            Observable.Companion.fromCallable(
                    this::doInBackground,
                    comments -> {
                        onPostExecute((ArrayList<String>) comments);
                        return null;
                    },
                    throwable -> {
                        Debug.e("MyDialog", "Throwable " + throwable.getMessage());
                        return null;
                    }
            );

        }

        /**
         * Reads the stored comments for the orderable from the application's database helper.
         */
        protected ArrayList<String> doInBackground() {
            return MyApplication.getInstance().getDatabase().comProHelper.get(orderable);
        }

        public abstract void onPostExecute(ArrayList<String> comments);
    }
}
