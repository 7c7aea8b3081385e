/*
 * Builds CheckImpl instances backed by CheckHelper: a plain check, one marked for background
 * download, or one bound to a given package name or a prepared ApInfo.
 */
package com.dream.appupdate.AppUpdate;

/**
 * AppUpdate的控制类
 * 
 */
public class ApUpdateFactory {
	public CheckImpl createDefaultCheck() {
		return new CheckHelper();
	}

	public CheckImpl createUpdateBackgroundCheck() {
		return new CheckHelper().setDoBackground(1);
	}

	public CheckImpl createSpecifyCheck(String packageName) {
		CheckImpl impl = new CheckHelper();
		ApInfo info = new ApInfo();
		info.setPackageName(packageName);
		impl.initApUpdateInfo(info);
		return impl;
	}

	public CheckImpl createSpecifyCheck(ApInfo info) {
		CheckImpl impl = new CheckHelper(info);
		impl.initApUpdateInfo(info);
		return impl;
	}
}
