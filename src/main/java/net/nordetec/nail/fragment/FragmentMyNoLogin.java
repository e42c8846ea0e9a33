package net.nordetec.nail.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.nordetec.nail.R;

/**
 * 我的(未登录): its 登录 and 注册 buttons reach MainActivity's toLoginUI and register.
 */
public class FragmentMyNoLogin extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null root, so the layout root's own layout params are ignored.
		return inflater.inflate(R.layout.my_nologin, null);
	}
}
