/*
 * Wraps JobTitleAdapter behind the static getInstance_ factory, because the constructor is
 * private. rebind swaps the stored context and reruns init_, whose body is empty.
 */
package fr.zenberel.modules.employment.ui.adapter;

import android.content.Context;

public final class JobTitleAdapter_
    extends JobTitleAdapter {

    private Context context_;

    private JobTitleAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static JobTitleAdapter_ getInstance_(Context context) {
        return new JobTitleAdapter_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
