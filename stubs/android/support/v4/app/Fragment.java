// Stand-in for the support-library class android.support.v4.app.Fragment, built on the platform android.app.Fragment
// (getContext, getActivity, getArguments, ... come from the platform class).
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
