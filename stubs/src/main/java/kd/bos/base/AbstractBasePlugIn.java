package kd.bos.base;

import kd.bos.bill.AbstractBillPlugIn;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class AbstractBasePlugIn extends AbstractBillPlugIn {

}
