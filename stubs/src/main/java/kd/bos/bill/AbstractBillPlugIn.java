package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class AbstractBillPlugIn extends AbstractFormPlugin {

}
