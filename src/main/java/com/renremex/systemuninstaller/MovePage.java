/*
 * Shows the apps that can be moved between internal storage and the SD card as a checkable list,
 * and turns the checked ones into a move request. A RadioGroup picks the direction, and
 * MultiSelectAdapter filters the shared SelectItem list down to the apps movable that way, so
 * positions and counts refer to that filtered view. Each data-set change reaches a DataSetObserver
 * that rewrites the count on the move button and the tips line. Switching direction clears all
 * selections first. onMoveClick hands the checked ApkInfo list to the activity, going through a
 * warning only for the SD-card direction.
 */
package com.renremex.systemuninstaller;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MovePage extends Page implements RadioGroup.OnCheckedChangeListener {
    /**
     * Supplied by the caller; setSelectedCount rewrites the text of its mMoveToButton.
     */
    private ButtonItem mButtonItem;
    private ListView mListView;
    /**
     * The full app list, shared with the caller and wrapped by the adapter; selection flags live
     * on these items, so clearing them here also clears what the adapter shows.
     */
    private ArrayList<SelectItem<ApkInfo>> mUserApps;
    MultiSelectAdapter mMultiSelectAdapter;
    private RadioGroup mMoveMode;
    private TextView mMoveTips;

    public MovePage(SystemUninstallerActivity activity, ArrayList<SelectItem<ApkInfo>> userApps,ButtonItem item){
        super(activity,View.inflate(activity, R.layout.movepage_layout, null));
        mButtonItem=item;
        mUserApps=userApps;
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setEmptyView(findViewById(R.id.emptyText));
        mMultiSelectAdapter = new MultiSelectAdapter(mActivity, mUserApps);

        mMoveMode=(RadioGroup) findViewById(R.id.moveMode);
        mMoveTips=(TextView) findViewById(R.id.move_tips);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes the filtered view and is resolved through the overridden
                // getItem.
                SelectItem<ApkInfo> item = (SelectItem<ApkInfo>) parent.getItemAtPosition(position);
                getDeepUninstallerActivity().onItemClick(item.data);
            }
        });
        // Clears any flags already set on the shared items so the page opens with nothing checked.
        for(SelectItem<ApkInfo> selectItem : mUserApps){
            selectItem.isSelected = false;
        }
        // Registered before setAdapter so that every later notifyDataSetChanged, whether from a
        // mode switch, a removal or an outside refresh, updates the button count and the tips
        // text.
        mMultiSelectAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                setSelectedCount(getSelectedCount());
                updateMoveTips();
            }
            @Override
            public void onInvalidated() {
                super.onInvalidated();
            }
        });
        mListView.setAdapter(mMultiSelectAdapter);
        // The observer has not fired yet, so the first label, for example "移至SD卡(0)", is set
        // directly.
        setSelectedCount(getSelectedCount());
        mMoveMode.setOnCheckedChangeListener(this);

        findViewById(R.id.appOffer).setVisibility(View.GONE);
    }

    /**
     * Counts checked items in the filtered view only, walking positions from last to first, and
     * returns 0 while the adapter does not exist. Items that are checked but hidden by the other
     * direction are not counted.
     */
    public int getSelectedCount(){
        int count = 0;
        if(mMultiSelectAdapter!=null){
            for(int i = mMultiSelectAdapter.getCount()-1;i>=0;i--){
                SelectItem<ApkInfo> item = mMultiSelectAdapter.getItem(i);
                if(item.isSelected)
                    count++;
            }
        }
        return count;
    }

    public SystemUninstallerActivity getDeepUninstallerActivity(){
        return (SystemUninstallerActivity)mActivity;
    }

    public void onMoveClick(){
        if (mMultiSelectAdapter != null) {
            ArrayList<ApkInfo> apkInfos = mMultiSelectAdapter.getSelectedItems();
            if (apkInfos.size() > 0) {
                // radio0 is the SD-card direction: the activity first shows a warning, with null
                // as the first argument. The other direction moves at once.
                if(mMoveMode.getCheckedRadioButtonId()==R.id.radio0){
                    getDeepUninstallerActivity().showMoveWarning(null,apkInfos);
                }else{
                    getDeepUninstallerActivity().move(apkInfos);
                }
            }else{//未勾选
                // With nothing checked, only a toast saying no program is selected appears.
                getDeepUninstallerActivity().showToast("未勾选任何程序");
            }
        }
    }

    /**
     * Builds the label from the direction and the count in parentheses. For example, 3 checked
     * items with radio0 give "移至SD卡(3)"; otherwise the label is "移至手机(3)".
     */
    public void setSelectedCount(int count){
        StringBuffer buffer =new StringBuffer("(");
        buffer.append(count);
        buffer.append(")");
        if(mMoveMode.getCheckedRadioButtonId()==R.id.radio0)
            mButtonItem.mMoveToButton.setText("移至SD卡"+buffer.toString());
        else
            mButtonItem.mMoveToButton.setText("移至手机"+buffer.toString());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Debug.i("onCheckedChanged++");
        // Clears every item, visible or hidden, before the filter switch. The redraw that
        // setMoveToSDCard triggers then shows all boxes unchecked, and no hidden choice carries
        // into the new direction.
        for(SelectItem<ApkInfo> selectItem : mUserApps){
            selectItem.isSelected = false;
        }
        if(checkedId==R.id.radio0){
            mMultiSelectAdapter.setMoveToSDCard(true);
        }else{
            mMultiSelectAdapter.setMoveToSDCard(false);
        }
        // setMoveToSDCard has already notified the observer; these calls repeat the refresh
        // directly.
        setSelectedCount(getSelectedCount());
        updateMoveTips();
        Debug.i("onCheckedChanged--");
    }

    /**
     * Shows only the items movable in the current direction. getCount and getItem rescan the whole
     * list on each call rather than keeping a filtered copy, so changes to canMove or onSDCard
     * appear on the next notify.
     */
    public class MultiSelectAdapter extends ArrayAdapter<SelectItem<ApkInfo>> {
        /**
         * true lists movable apps on internal storage; false lists movable apps already on the SD
         * card.
         */
        private boolean moveToSDcard = true;
        int selectedColor;
        int normalColor;

        public MultiSelectAdapter(Context context, List<SelectItem<ApkInfo>>  items) {
            super(context, 0,items);
            selectedColor = getContext().getResources().getColor(R.color.listItem_selected);
            normalColor =  getContext().getResources().getColor(R.color.listItem_bg);
        }

        /**
         * Notifies so the list, the button count and the tips are rebuilt for the new direction.
         */
        public void setMoveToSDCard(boolean moveToSDcard) {
            this.moveToSDcard = moveToSDcard;
            notifyDataSetChanged();
        }

        /**
         * Runs on a check-box click; the box's tag is its SelectItem, set in getUserView or
         * getSystemView. It flips the flag and updates the box image, the button count and the row
         * background in place, finding the row by its "view_" plus package-name tag instead of
         * notifying the whole list.
         */
        public void onSelecteClick(View v){
            SelectItem<ApkInfo> tempItem = (SelectItem<ApkInfo>) v.getTag();
            if(tempItem!=null){
                tempItem.isSelected = !tempItem.isSelected;
                ((ImageView)v).setImageResource(tempItem.isSelected?R.drawable.check_on:R.drawable.check_off);
                setSelectedCount(getSelectedCount());
                View convertView = mListView.findViewWithTag("view_"+tempItem.data.packageName);
                // A row scrolled out of view is not found; getView repaints it from the flag when
                // it is bound again.
                if(convertView!=null)
                    convertView.setBackgroundColor(tempItem.isSelected?selectedColor:normalColor);
            }
        }

        @Override
        public int getCount() {
            // Example: A is movable and on the phone, B cannot move, C is movable and on the
            // phone, D is movable and on the SD card. The SD-card direction counts 2 (A, C), and
            // the phone direction counts 1 (D).
            int index=0;
            int size = super.getCount();
            for(int i=0;i<size;i++){
                SelectItem<ApkInfo> temp = super.getItem(i);
                if(moveToSDcard){
                    if(temp.data.canMove&&!temp.data.onSDCard)
                        index++;
                }else{
                    if(temp.data.canMove&&temp.data.onSDCard)
                        index++;
                }
            }
            return index;
        }

        @Override
        public SelectItem<ApkInfo> getItem(int position) {
            // index counts the matches seen so far and starts at -1, so the first match is
            // position 0. With the list above and the SD-card direction, position 1 returns C. A
            // position past the last match returns null.
            int index=-1;
            int size = super.getCount();
            SelectItem<ApkInfo> temp=null;
            for(int i=0;i<size;i++){
                temp = super.getItem(i);
                if(moveToSDcard){
                    // Because && short-circuits, ++index runs only once both conditions hold, so
                    // non-matching items do not advance the position.
                    if(temp.data.canMove&&!temp.data.onSDCard&& ++index==position)
                        return temp;
                }else{
                    if(temp.data.canMove&&temp.data.onSDCard&& ++index==position)
                        return temp;
                }
            }
            return null;
        }

        /**
         * Collects the ApkInfo of checked visible items in reverse list order, since the loop runs
         * from the last position down.
         */
        public ArrayList<ApkInfo> getSelectedItems() {
            ArrayList<ApkInfo> list = new ArrayList<ApkInfo>();
            for (int i = getCount() - 1;i>=0; i--) {
                SelectItem<ApkInfo> item = getItem(i);
                if (item.isSelected)
                    list.add(item.data);
            }
            return list;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            SelectItem<ApkInfo> info = getItem(position);
            // System apps get the system layout with a removal hint; other apps show their version
            // and size.
            return info.data.systemApp ? getSystemView(info, position,convertView, parent)
                    : getUserView(info, position,convertView, parent);
        }

        private View getUserView(SelectItem<ApkInfo> item,int position, View convertView, ViewGroup parent) {
            if (convertView == null) {

                convertView = View.inflate(getContext(), R.layout.user_item, null);
            }
            // Row tag that onSelecteClick uses to find this row and change its color in place.
            convertView.setTag("view_"+item.data.packageName);
            BatchFram.ViewHolder vhHolder = new BatchFram.ViewHolder();
            vhHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            vhHolder.appname = (TextView) convertView.findViewById(R.id.appname);
            vhHolder.appname.setSelected(true);
            vhHolder.tips = (TextView) convertView.findViewById(R.id.version);
            vhHolder.tips.setSelected(true);

            vhHolder.icon.setImageDrawable(item.data.icon);
            vhHolder.appname.setText(item.data.name);

            String version = item.data.versionName;
            String size = Formatter.formatFileSize(getContext(),item.data.fileSize);
            // The tip shows the version name and the file size as formatted by
            // Formatter.formatFileSize.
            vhHolder.tips.setText("版本:" + version + " 大小:"+ size);

            ImageView uninstall = (ImageView) convertView
                    .findViewById(R.id.uninstall);
            // The check box carries its SelectItem so the shared click handler knows which item to
            // toggle.
            uninstall.setTag(item);
            uninstall.setImageResource(item.isSelected?R.drawable.check_on:R.drawable.check_off);
            convertView.setBackgroundColor(item.isSelected?selectedColor:normalColor);
            // A new listener is set on each bind, and it reads the tag at click time, so a
            // recycled row toggles the item it currently shows.
            uninstall.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onSelecteClick(v);
                }
            });
            return convertView;
        }

        private View getSystemView(SelectItem<ApkInfo> item,int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.system_item, null);
            }
            convertView.setTag("view_"+item.data.packageName);
            BatchFram.ViewHolder vhHolder = new BatchFram.ViewHolder();
            vhHolder.icon = (ImageView) convertView
                    .findViewById(R.id.icon);
            vhHolder.appname = (TextView) convertView
                    .findViewById(R.id.appname);
            vhHolder.appname.setSelected(true);
            vhHolder.tips = (TextView) convertView
                    .findViewById(R.id.version);
            vhHolder.tips.setSelected(true);

            vhHolder.icon.setImageDrawable(item.data.icon);
            vhHolder.appname.setText(item.data.name);
            // A package name containing neither "android" nor "google" gets a green "delete with
            // care" hint. One containing either, such as com.google.maps, gets a red "do not
            // delete" hint.
            if (item.data.packageName.lastIndexOf("android") == -1
                    && item.data.packageName.lastIndexOf("google") == -1) {
                vhHolder.tips.setTextColor(Color.rgb(0x11, 0xCC, 0x11));
                vhHolder.tips.setText("建议谨慎删除");
            } else {
                vhHolder.tips.setTextColor(Color.rgb(0xCC, 0x11, 0x11));
                vhHolder.tips.setText("建议不要删除");
            }

            ImageView uninstall = (ImageView) convertView
                    .findViewById(R.id.uninstall);
            uninstall.setTag(item);
            uninstall.setImageResource(item.isSelected?R.drawable.check_on:R.drawable.check_off);
            convertView.setBackgroundColor(item.isSelected?selectedColor:normalColor);
            uninstall.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onSelecteClick(v);
                }
            });
            return convertView;
        }
    }

    /**
     * Uses the filtered count; for example, 5 movable apps with radio0 give "共5个软件可以移动至SD卡".
     */
    public void updateMoveTips() {
        if(mMoveMode.getCheckedRadioButtonId()==R.id.radio0){
            mMoveTips.setText("共"+mMultiSelectAdapter.getCount()+"个软件可以移动至SD卡");
        }else{
            mMoveTips.setText("共"+mMultiSelectAdapter.getCount()+"个软件可以移动至手机");
        }
    }

    /**
     * Turning notify-on-change on makes remove notify at once, so the observer refreshes the
     * button count and tips after the item leaves the list.
     */
    public void onPackageRemoved(SelectItem<ApkInfo> item) {
        if (mMultiSelectAdapter != null) {
            mMultiSelectAdapter.setNotifyOnChange(true);
            mMultiSelectAdapter.remove(item);
        }
    }

    /**
     * Lets the caller refresh after item data changes; the notify also reaches the observer.
     */
    public void notifyDataSetChanged() {
        if (mMultiSelectAdapter != null) {
            mMultiSelectAdapter.notifyDataSetChanged();
        }
    }
}
