package br.velritix.b;

/**
 * Listener for a tap on a drawer item; position counts from the first item.
 */
public interface a {
    void a(int position);
}
