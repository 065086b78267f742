// Stand-in for RxLifecycle's RxFragment (com.trello.rxlifecycle2:rxlifecycle-components).
// The served 2.2.2 extends the old support library; the app binds no streams to the lifecycle,
// so this is only the androidx base class its fragments extend.
package com.trello.rxlifecycle2.components.support;

import androidx.fragment.app.Fragment;

public abstract class RxFragment extends Fragment {
}
