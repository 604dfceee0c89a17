/*
 * Extends AddressAdapter with a stored Context; getInstance_ builds a fresh instance on every
 * call, and rebind swaps in a new Context, both then calling init_.
 */
package fr.zenberel.modules.inform.ui.adapter;

import android.content.Context;

public final class AddressAdapter_
    extends AddressAdapter
{

    private Context context_;

    private AddressAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static AddressAdapter_ getInstance_(Context context) {
        return new AddressAdapter_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
