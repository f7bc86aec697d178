/*
 * Registers a BeforeF7SelectListener on the base-data edit controls named in f7Name; names with no
 * control are skipped. One overload uses the plugin itself as the listener. The other takes the
 * form and the listener separately.
 */
package kd.scmc.invp.common.helper;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * @description: 关于動態form操作
 */
public class FormUtil {

	public static void addF7Listener(BeforeF7SelectListener form, String... f7Name) {
		// The plugin must be an AbstractFormPlugin, since getControl is called on it. Otherwise a
		// KDBizException is thrown, naming the plugin's simple class name.
		if (!(form instanceof AbstractFormPlugin)) {
			throw new KDBizException(String.format(
					ResManager.loadKDString("%s插件不是kd.bos.form.plugin.AbstractFormPlugin子类，不能使用FormUtils.addF7Listener",
							"FormUtil_2", "mpscmm-mscommon-reserve"),
					form.getClass().getSimpleName()));
		}

		AbstractFormPlugin localForm = (AbstractFormPlugin) form;

		int len = f7Name.length;
		for (int i = 0; i < len; i++) {
			BasedataEdit f7 = localForm.getControl(f7Name[i]);
			// A null control, one not found under that name, is skipped and no exception is
			// thrown.
			if (f7 != null) {
				f7.addBeforeF7SelectListener(form);
			}
		}
	}

	/**
	 * Registers a separate listener object, so the form itself need not implement
	 * BeforeF7SelectListener. Null controls are skipped here too.
	 */
	public static void addF7Listener(AbstractFormPlugin form, BeforeF7SelectListener listener, String... f7Name) {

		int len = f7Name.length;
		for (int i = 0; i < len; i++) {
			BasedataEdit f7Ctr = form.getControl(f7Name[i]);
			if (f7Ctr != null) {
				f7Ctr.addBeforeF7SelectListener(listener);
			}
		}
	}

}
