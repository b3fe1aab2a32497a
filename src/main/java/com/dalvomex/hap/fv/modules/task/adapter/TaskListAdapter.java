/*
 * ListView adapter that draws a list of TaskData rows in two layouts. CSC and fault tasks get a
 * title plus detail row, and every other task gets an "examine" row with the category in bars, the
 * title and an HTML card. getItemViewType picks the layout from the item's runtime class.
 * getViewTypeCount reports two types, so ListView hands back a recycled view only for a row of the
 * same type. getView relies on this when it casts a recycled view's tag to the matching holder.
 */
package com.dalvomex.hap.fv.modules.task.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.modules.task.business.CscTaskData;
import com.dalvomex.hap.fv.modules.task.business.FaultTaskData;
import com.dalvomex.hap.fv.modules.task.business.TaskData;

import java.util.List;

/**
 * 任务列表
 */

public class TaskListAdapter extends BaseAdapter {

    /**
     * Type values must stay within 0 to getViewTypeCount()-1, as ListView uses them as indexes for
     * recycled views.
     */
    private static final int TYPE_EXAMINE = 1;
    private static final int TYPE_CSC_AND_FAULT = 0;

    private Context mContext;
    /**
     * Must be non-null: getCount calls size() without a null check.
     */
    private List<TaskData> mData;

    public TaskListAdapter(Context context, List<TaskData> list) {
        mContext = context;
        mData = list;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ constants; adding a third layout means raising this.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a CscTaskData or FaultTaskData item gives 0, and any other TaskData gives 1.
        return mData.get(position) instanceof CscTaskData || mData.get(position) instanceof FaultTaskData ?
                TYPE_CSC_AND_FAULT : TYPE_EXAMINE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CscAndFaultViewHolder cscAndFaultViewHolder;
        ExamineViewHolder examineViewHolder;
        View view = convertView;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_CSC_AND_FAULT:
                // With no recycled view, the layout is inflated and its holder is stored as the
                // tag; otherwise the tag is reused.
                if (convertView == null) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.fault_list_header_fragment_task, parent, false);
                    cscAndFaultViewHolder = new CscAndFaultViewHolder();

                    cscAndFaultViewHolder.typeTv = (TextView) view.findViewById(R.id.faultTypeTV);

                    cscAndFaultViewHolder.messageTV = (TextView) view.findViewById(R.id.faultTaskMessage);

                    view.setTag(cscAndFaultViewHolder);
                } else {
                    view = convertView;
                    cscAndFaultViewHolder = (CscAndFaultViewHolder) view.getTag();
                }
                // Anything that is not CscTaskData in this branch must be FaultTaskData, because
                // getItemViewType only returns this type for those two classes.
                if (mData.get(position) instanceof CscTaskData) {
                    CscTaskData taskData = (CscTaskData) mData.get(position);
                    cscAndFaultViewHolder.typeTv.setText(taskData.getTask_title());
                    cscAndFaultViewHolder.messageTV.setText(taskData.getTask_detail());
                } else {
                    FaultTaskData taskData = (FaultTaskData) mData.get(position);
                    cscAndFaultViewHolder.typeTv.setText(taskData.getTask_title());
                    cscAndFaultViewHolder.messageTV.setText(taskData.getTask_detail());
                }
                break;
            case TYPE_EXAMINE:
                if (convertView == null) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_listview_fragment_task, parent, false);
                    examineViewHolder = new ExamineViewHolder();

                    examineViewHolder.typeTv = (TextView) view.findViewById(R.id.typeTV);
                    examineViewHolder.titleTV = (TextView) view.findViewById(R.id.type);
                    examineViewHolder.messageTV = (TextView) view.findViewById(R.id.tasksMessage);

                    view.setTag(examineViewHolder);
                } else {
                    view = convertView;
                    examineViewHolder = (ExamineViewHolder) view.getTag();
                }
                TaskData taskData = mData.get(position);

                // A category name "Repair" is shown as "|Repair|".
                examineViewHolder.typeTv.setText(String.format("|%s|",taskData.getTask_catg_name()));
                examineViewHolder.titleTV.setText(taskData.getTask_title());
                // The card is parsed as HTML with no image getter and no tag handler.
                Spanned spanned= Html.fromHtml(taskData.getTask_card(),null,null);


                // Gravity is set on every bind because the view may come back recycled.
                examineViewHolder.messageTV.setGravity(Gravity.START);
                examineViewHolder.messageTV.setText(spanned);
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * Caches the three text views of an examine row so each bind avoids repeated findViewById
     * calls.
     */
    private class ExamineViewHolder {

        private TextView typeTv;

        private TextView titleTV;

        private TextView messageTV;

    }

    /**
     * Caches the title and detail views of a CSC or fault row.
     */
    private class CscAndFaultViewHolder {

        private TextView typeTv;

        private TextView messageTV;
    }
}
