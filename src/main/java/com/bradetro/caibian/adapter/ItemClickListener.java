/*
 * Callback for a tapped row, giving its view and adapter position.
 */
package com.bradetro.caibian.adapter;

import android.view.View;

public interface ItemClickListener {

    void itemClick(View view, int position);

}
