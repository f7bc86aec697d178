package kd.bos.form.operate;

/** Stand-in for the platform type of this name: the operation a form runs. */
public class FormOperate extends AbstractOperate {
    public FormOperate(String operateKey) {
        super(operateKey);
    }
}
