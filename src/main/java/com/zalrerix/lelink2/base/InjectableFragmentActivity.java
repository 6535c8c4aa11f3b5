/*
 * Hosts one fragment whose class name arrives in the launching intent's extras under
 * "fragment_class_name". The class is created by reflection, and the base class sets up the
 * layout. The remaining extras become the fragment's arguments, and the fragment is placed in the
 * fragment container. A back press finishes the activity directly, and finishing first plays the
 * hold animation on the fragment's view.
 */
package com.zalrerix.lelink2.base;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.animation.AnimationUtils;

import com.zalrerix.lelink2.R;

public class InjectableFragmentActivity extends InjectableActivity {

    private BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle = this.getIntent().getExtras();
        String className = bundle.getString("fragment_class_name");

        try {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The class needs a public no-arg constructor. Any reflection failure lands in a catch
            // that still calls super.onCreate, so the activity gets its layout but no fragment.
            fragment = (BaseFragment) Class.forName(className).newInstance();

            super.onCreate(savedInstanceState);

            // The class name is removed so the fragment's arguments hold only the caller's own
            // extras.
            bundle.remove("fragment_class_name");

            fragment.setArguments(bundle);

            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (ClassNotFoundException e) {
            super.onCreate(savedInstanceState);
            e.printStackTrace();
        } catch (InstantiationException e) {
            super.onCreate(savedInstanceState);
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            super.onCreate(savedInstanceState);
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_with_fragment;
    }

    @Override
    public void finish() {

        if(fragment != null && fragment.getView() != null){
            fragment.getView().startAnimation(AnimationUtils.loadAnimation(this, R.anim.hold));
        }

        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Only the first back event finishes the activity; held-key repeats fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
