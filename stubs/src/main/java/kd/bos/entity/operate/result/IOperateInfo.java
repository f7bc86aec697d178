package kd.bos.entity.operate.result;

/** Stand-in for the platform type of this name: only the members this module calls. */
public interface IOperateInfo {
    String getMessage();

    Object getPkValue();
}
