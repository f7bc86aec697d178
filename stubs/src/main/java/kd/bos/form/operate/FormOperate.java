package kd.bos.form.operate;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class FormOperate extends AbstractOperate {

}
