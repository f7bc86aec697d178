package kd.bos.form.plugin;

/** Stand-in for the platform type of this name: only the members this module calls. */
public interface IFormPlugin {

}
