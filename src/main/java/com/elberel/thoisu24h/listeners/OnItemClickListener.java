/*
 * Callback that receives the adapter position of a clicked video row.
 */
package com.elberel.thoisu24h.listeners;

public interface OnItemClickListener {
    void onItemClick(int position);
}
