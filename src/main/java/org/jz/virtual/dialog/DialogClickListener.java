/*
 * No-op callback base; callers override only the events their dialog raises.
 */
package org.jz.virtual.dialog;

import android.view.View;

public class DialogClickListener {
    public void onClick(View view){
    }
    public void onCheckedChange(View view,boolean isChecked){
    }
    public void onSelect(int which){

    }
}
