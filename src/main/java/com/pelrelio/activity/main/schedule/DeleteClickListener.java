/*
 * Handles the delete button of one schedule row. A click shows a confirm dialog, and confirming
 * sends the SDK a copy of the schedule without that entry, using a background task. The entry
 * leaves the on-screen list only when xmSchedule returns a non-null schedule; the activity then
 * re-sorts and redraws. Cancelling leaves everything as it was.
 */
package com.pelrelio.activity.main.schedule;

import android.os.AsyncTask;
import android.view.View;

import com.pelrelio.R;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.xmcamera.core.model.XmSchedule;
import com.xmcamera.core.model.XmScheduleDetails;
import com.xmcamera.core.sys.XmSdkManager;

/**
 * Each bound row gets its own instance, holding the adapter (for the activity and the copy helper)
 * and the entry shown in that row.
 */
class DeleteClickListener implements View.OnClickListener {

    final ScheduleActivity.ScheduleAdapter adapter;
    final XmScheduleDetails details;

    DeleteClickListener(ScheduleActivity.ScheduleAdapter adapter, XmScheduleDetails details) {
        this.adapter = adapter;
        this.details = details;
    }


    @Override
    public void onClick(View v) {
        PwInfoDialog dialog = new PwInfoDialog(adapter.getActivity().context);
        dialog.setContent(R.string.iot_confirm_delete_schedule)
                .setOkText(R.string.confirm, new OkListener(this))
                .setCancelText(R.string.cancel, new CancelListener(this));
        dialog.show();
    }

    static class CancelListener implements DialogCancelListener {

        final DeleteClickListener clickListener;

        CancelListener(DeleteClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onCancel() {
        }
    }


    static class OkListener implements ConfirmListener {
        final DeleteClickListener clickListener;

        OkListener(DeleteClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onConfirm() {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                // Set in doInBackground and read in onPostExecute, which runs after it on the UI
                // thread.
                boolean deleted;

                @Override
                protected void onPreExecute() {
                    clickListener.adapter.getActivity().showProgress();
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    // The copy has its own item list, so the activity's list still holds the entry
                    // if the call fails.
                    XmSchedule rest = clickListener.adapter.copyScheduleWithout(clickListener.details);
                    // ScheduleActivity fetches only when onlyGet is 1; each save path sets 0
                    // before calling xmSchedule.
                    rest.setOnlyGet(0);
                    deleted = XmSdkManager.getInstance().xmSchedule(rest) != null;
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    clickListener.adapter.getActivity().hideProgress();
                    // On failure the row stays and no message is shown.
                    if (deleted) {
                        // The entry is taken from the activity's current list, not from the copy
                        // that was sent, and that list is then redrawn.
                        clickListener.adapter.getActivity().schedule.getItems().remove(clickListener.details);
                        clickListener.adapter.getActivity().sortAndRefresh();
                    }

                }
            };
            task.execute();
        }
    }
}
