/*
 * A drop-down that keeps each entry as a display text plus a separate value string, shows the
 * texts through an ArrayAdapter, and on each selection stores the matching value and calls an
 * optional listener. Entries are added with addItem or reset with removeAll, and rebuild then
 * installs a new adapter over the lists. setSelect and the getters translate between values,
 * positions and texts.
 */
package com.renratix.yiliao.widget.cselect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.renratix.yiliao.R;

import java.util.ArrayList;
import java.util.List;

public class CSelect extends Spinner {

    /**
     * showList and valueList are parallel: the text at index i belongs to the value at index i,
     * and addItem and removeAll change both together.
     */
    private List<String> showList = new ArrayList<String>();
    private List<String> valueList = new ArrayList<String>();
    private ActionListener l;
    private String obj;

    public CSelect(Context context) {
        super(context);
        build(context);
    }

    public CSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    /**
     * Both constructors call this, so the spinner starts with one seeded entry before any caller
     * adds items.
     */
    public void build(Context c) {
        this.setPadding(0,0,0,0);
        this.setGravity(Gravity.LEFT);
        this.setAlpha(new Float(10.0F));
        addItem("血常规", "1");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),R.layout.cselect_item, showList);
        setAdapter(adapter);


        this.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // The position is used directly as an index into valueList, so it only holds while
                // the adapter's items match valueList one to one.
                obj = valueList.get(pos);

                if(l != null){
                    l.perform(new Event());
                }
                System.out.println("当前下拉框的值：" + getSelected());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    public void addItem(String show,String value){
        showList.add(show);
        valueList.add(value);
    }

    /**
     * Leaves one placeholder entry whose value is null, so getSelected returns null while that
     * entry is chosen.
     */
    public void removeAll(){
        showList.clear();
        valueList.clear();
        this.addItem("请选择", null);
    }
    public void clearTop(){
        showList.remove("请选择");
        // With a null argument this resolves to remove(Object) and drops the first null value,
        // which pairs with the placeholder text removed above.
        valueList.remove(null);
    }


    public void setOnSelectListener(ActionListener l){
        this.l = l;
    }

    public void rebuild(){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, showList);
        setAdapter(adapter);
    }

    public void setSelect(String value){
        this.obj = value;
        // An unknown value is still stored in obj but the spinner falls back to position 0, e.g.
        // values ["1","2"] and setSelect("3") leave obj "3" with the first text shown.
        this.setSelection(valueList.indexOf(value)<0?0:valueList.indexOf(value));
    }
    public String getSelected(){
        return this.obj;
    }
    public String getSelectedText(){
        // An unmatched value maps to index 0; with both lists empty, showList.get(0) throws
        // IndexOutOfBoundsException.
        int value = valueList.indexOf(this.obj)<0?0:valueList.indexOf(this.obj);
        return showList.get(value);
    }
    public String getShow(String vl){
        int value = valueList.indexOf(vl)<0?0:valueList.indexOf(vl);
        return showList.get(value);
    }

    public interface ActionListener{
        void perform(Event e);
    }


}
