/*
 * Adapter that shows every TaskData in the examine row layout and makes each row open that task's
 * detail page. The row shows the category in bars, the title and the task card rendered from HTML.
 * A click asks WeexPageMapping for the "detail" page of the task's module and function codes. If
 * no page is found, a toast asks the user to work on a computer. Otherwise WXPageNavigator
 * receives the page URL with query parameters and an options map holding editId. getCount treats a
 * null list as empty.
 */
package com.dalvomex.hap.fv.modules.task.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.modules.task.business.TaskData;
import com.dalvomex.hap.fv.weex.WXPageNavigator;
import com.dalvomex.hap.fv.weex.WeexPageMapping;
import com.dalvomex.hap.plugin.android.uikit.IToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskRvAdapter extends BaseAdapter {
    /**
     * The initial list is replaced by the constructor's argument, so a null argument leaves this
     * null.
     */
    private List<TaskData> taskList=new ArrayList<>();
    private Context context;

    public TaskRvAdapter(Context context, List<TaskData> taskList) {
        this.context = context;
        this.taskList = taskList;
    }

    @Override
    public int getCount() {
        return taskList==null?0:taskList.size();
    }

    @Override
    public Object getItem(int position) {
        return taskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder is built on each bind but is replaced by the stored tag when a view is
        // recycled.
        ViewHolder holder=new ViewHolder();
        if(convertView==null){
            // Inflated with a null parent, so the layout's own root layout parameters are not
            // applied.
            convertView=View.inflate(context, R.layout.item_listview_fragment_task,null);
            holder.typeTv= (TextView) convertView.findViewById(R.id.typeTV);
            holder.type= (TextView) convertView.findViewById(R.id.type);
            holder.tasksMessage= (TextView) convertView.findViewById(R.id.tasksMessage);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        holder.typeTv.setText("|"+taskList.get(position).getTask_catg_name()+"|");
        holder.type.setText( taskList.get(position).getTask_title());
        Spanned spanned= Html.fromHtml(taskList.get(position).getTask_card(),null,null);
        holder.tasksMessage.setGravity(Gravity.LEFT);
        holder.tasksMessage.setText(spanned);

        // The listener is set again on every bind so a recycled row uses the current position
        // instead of the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> params = new HashMap<String, Object>();
                Map<String, Object> options = new HashMap<>();
                // editId is passed twice: in this options map and in the page URL's query.
                options.put("editId", taskList.get(position).getDataid());
                params.put("options", options);
                String pageUrl = WeexPageMapping.getWXPageUrl(context, taskList.get(position).getMoudlecode(),
                        taskList.get(position).getMfunccode(), "detail");
                if(TextUtils.isEmpty(pageUrl)){
                    IToast.show(context,"请在电脑端进行操作！");
                }else{
                    // Example: page "detail.js", module "M1", function "F1", dataid 7 gives
                    // "detail.js?source=cardEdit&moduleCode=M1&functionCode=F1&editId=7".
                    pageUrl = pageUrl + "?source=cardEdit&moduleCode=" + taskList.get(position).getMoudlecode() +
                            "&functionCode=" + taskList.get(position).getMfunccode() + "&editId=" + taskList.get(position).getDataid();
                    params.put("url",pageUrl);
                    WXPageNavigator.startWXPageActivity(context,params);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the three text views of a row so recycled rows skip findViewById.
     */
    class ViewHolder{
        public TextView typeTv;
        public TextView type;
        public TextView tasksMessage;
    }
}
