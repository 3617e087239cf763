/*
 * Supplies the chat rows to a ListView. Each map's "dir" value decides which of the two buttons in
 * a chatrow layout shows the text: msg for "0" and msg2 for "1", with the other button set to
 * GONE. A long press on the visible button copies its text to the clipboard and shows a toast.
 */
package com.belvafen.tool.uswitch;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

public class ChatAdv extends BaseAdapter {


    List<Map<String, Object>> list;
    LayoutInflater  inflater;
    Context context;

    public ChatAdv(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps a reference to the caller's list, to which Chat keeps adding rows. It must be set
     * before the adapter is attached, because getCount reads it.
     */
    public void setList(List<Map<String,Object>> list)
    {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so nothing from an
        // earlier row carries over.
        convertView = inflater.inflate(R.layout.chatrow, null);
        Button rowview0 = convertView.findViewById(R.id.msg);
        Button rowview1 = convertView.findViewById(R.id.msg2);
        Map<String,Object> item = list.get(position);


        if (item.get("dir") == "0"){
            final String str = (String) item.get("msg");
            rowview0.setText(str);
            rowview0.setAllCaps(false);
            rowview0.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // copy to clipboard
                    context = v.getContext();

                    // From Honeycomb on, the clipboard takes a ClipData labelled "Copy". Older
                    // versions use the text-only android.text.ClipboardManager.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Copy", str);
                        clipboard.setPrimaryClip(clip);
                        Toast toast = Toast.makeText(context, R.string.copyed, Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(str);
                        Toast toast = Toast.makeText(context, R.string.copyed, Toast.LENGTH_SHORT);
                        toast.show();
                    }


                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            // GONE removes the unused button from the layout, so the row takes up only the space
            // of the visible one.
            rowview1.setVisibility(View.GONE);
        }

        // Mirrors the sent branch with the two buttons' roles swapped.
        if (item.get("dir") == "1"){
            final String str = (String) item.get("msg");
            rowview1.setText(str);
            rowview1.setAllCaps(false);
            rowview1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // copy to clipboard
                    context = v.getContext();

                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Copy", str);
                        clipboard.setPrimaryClip(clip);
                        Toast toast = Toast.makeText(context, R.string.copyed, Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(str);
                        Toast toast = Toast.makeText(context, R.string.copyed, Toast.LENGTH_SHORT);
                        toast.show();
                        }
                    return false;
                }
            });
            rowview0.setVisibility(View.GONE);
        }
        return convertView;
    }



}
