package br.liveo.interfaces;

/**
 * Listener for a tap on a drawer item; position counts from the first item.
 */
public interface OnItemClickListener {
    /**
     * The position indexes the full list, header rows included.
     */
    void onItemClick(int position);
}
