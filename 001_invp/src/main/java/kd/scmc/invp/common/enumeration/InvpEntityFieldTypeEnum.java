/*
 * Maps platform field property classes to localized display labels, so a field's type can be shown
 * by name. Each constant pairs a label loaded through ResManager.loadKDString from the
 * scmc-invp-form resource project with one property class. getName(Class) finds the label for an
 * exact class. getMetaDataFieldType tests a property instance against an ordered instanceof chain
 * and hands the first matching class to getName, so an instance of a subclass of a listed class
 * also resolves to a label. Labels are resolved once, when the enum class is initialized.
 */
package kd.scmc.invp.common.enumeration;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.AddressProp;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BaseUnitqtyProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CreaterProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.ExchangeRateProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.FormulaProp;
import kd.bos.entity.property.GeoPointProp;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.IconProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.ModifierProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.PrintCountProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.StepperProp;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.entity.property.UserProp;

public enum InvpEntityFieldTypeEnum {
	/**
	 * Each constant takes a label, the property class it names and a third value; the label keys
	 * are numbered InvpEntityFieldTypeEnum_0 upward in declaration order.
	 */
	PK_FIELD_PROP(ResManager.loadKDString("主键", "InvpEntityFieldTypeEnum_0", "scmc-invp-form"), PKFieldProp.class,
			null),
	GEO_POINT_PROP(ResManager.loadKDString("地理位置", "InvpEntityFieldTypeEnum_1", "scmc-invp-form"), GeoPointProp.class,
			null),
	ADMIN_DIVISION_PROP(ResManager.loadKDString("区域", "InvpEntityFieldTypeEnum_2", "scmc-invp-form"),
			AdminDivisionProp.class, null),
	DECIMAL_PROP(ResManager.loadKDString("小数", "InvpEntityFieldTypeEnum_3", "scmc-invp-form"),
			DecimalProp.class, new BigDecimal("0")),
	EXCHANGE_RATE_PROP(ResManager.loadKDString("外币汇率", "InvpEntityFieldTypeEnum_4", "scmc-invp-form"),
			ExchangeRateProp.class, new BigDecimal("0")),
	FORMULA_PROP(ResManager.loadKDString("公式", "InvpEntityFieldTypeEnum_5", "scmc-invp-form"), FormulaProp.class,
			null),
	STEPPER_PROP(ResManager.loadKDString("步进器", "InvpEntityFieldTypeEnum_6", "scmc-invp-form"), StepperProp.class,
			null),
	INTEGER_PROP(ResManager.loadKDString("整数", "InvpEntityFieldTypeEnum_7", "scmc-invp-form"), IntegerProp.class, 0),
	BIGINT_PROP(ResManager.loadKDString("长整数", "InvpEntityFieldTypeEnum_8", "scmc-invp-form"), BigIntProp.class, 0L),
	Print_Count_PROP(ResManager.loadKDString("打印次数", "InvpEntityFieldTypeEnum_9", "scmc-invp-form"), PrintCountProp.class, 0),
	AMOUNT_PROP(ResManager.loadKDString("金额", "InvpEntityFieldTypeEnum_10", "scmc-invp-form"), AmountProp.class,
			new BigDecimal("0")),
	PRICE_PROP(ResManager.loadKDString("价格", "InvpEntityFieldTypeEnum_11", "scmc-invp-form"), PriceProp.class,
			new BigDecimal("0")),
	QTY_PROP(ResManager.loadKDString("数量", "InvpEntityFieldTypeEnum_12", "scmc-invp-form"), QtyProp.class,
			new BigDecimal("0")),
	BASE_UNIT_QTY_PROP(ResManager.loadKDString("基本单位数量", "InvpEntityFieldTypeEnum_13", "scmc-invp-form"),
			BaseUnitqtyProp.class, new BigDecimal("0")),
	BOOLEAN_PROP(ResManager.loadKDString("布尔类型", "InvpEntityFieldTypeEnum_14", "scmc-invp-form"), BooleanProp.class,
			Boolean.FALSE),
	COMBO_PROP(ResManager.loadKDString("下拉列表", "InvpEntityFieldTypeEnum_15", "scmc-invp-form"), ComboProp.class, ""),
	BILL_STATUS_PROP(ResManager.loadKDString("单据状态", "InvpEntityFieldTypeEnum_16", "scmc-invp-form"),
			BillStatusProp.class, ""),
	MUL_COMBO_PROP(ResManager.loadKDString("多选下拉列表", "InvpEntityFieldTypeEnum_17", "scmc-invp-form"),
			MulComboProp.class, ""),
	/**
	 * ITEM_CLASS_TYPE_PROP and ITEM_CLASS_PROP share the same default label text under different
	 * keys, so with that text the two types display identically.
	 */
	ITEM_CLASS_TYPE_PROP(ResManager.loadKDString("多类别基础资料", "InvpEntityFieldTypeEnum_18", "scmc-invp-form"),
			ItemClassTypeProp.class, null),
	TEXT_PROP(ResManager.loadKDString("文本", "InvpEntityFieldTypeEnum_19", "scmc-invp-form"), TextProp.class, ""),
	MULI_LANG_TEXT_PROP(ResManager.loadKDString("多语言文本", "InvpEntityFieldTypeEnum_20", "scmc-invp-form"),
			MuliLangTextProp.class, ""),
	LARGE_TEXT_PROP(ResManager.loadKDString("大文本", "InvpEntityFieldTypeEnum_21", "scmc-invp-form"), LargeTextProp.class,
			null),
	TEXT_AREA_PROP(ResManager.loadKDString("多行文本", "InvpEntityFieldTypeEnum_22", "scmc-invp-form"), TextAreaProp.class,
			null),
	TIME_PROP(ResManager.loadKDString("日期", "InvpEntityFieldTypeEnum_23", "scmc-invp-form"), TimeProp.class, null),
	DATETIME_PROP(ResManager.loadKDString("长日期", "InvpEntityFieldTypeEnum_24", "scmc-invp-form"), DateTimeProp.class,
			null),
	PICTURE_PROP(ResManager.loadKDString("图片", "InvpEntityFieldTypeEnum_25", "scmc-invp-form"), PictureProp.class, null),
	ICON_PROP(ResManager.loadKDString("图标", "InvpEntityFieldTypeEnum_26", "scmc-invp-form"), IconProp.class, null),
	BASE_DATA_PROP(ResManager.loadKDString("基础资料", "InvpEntityFieldTypeEnum_27", "scmc-invp-form"),
			BasedataProp.class, null),
	UNIT_PROP(ResManager.loadKDString("计量单位", "InvpEntityFieldTypeEnum_28", "scmc-invp-form"), UnitProp.class, null),
	BILL_TYPE_PROP(ResManager.loadKDString("单据类型", "InvpEntityFieldTypeEnum_29", "scmc-invp-form"), BillTypeProp.class,
			null),
	MATERIEL_PROP(ResManager.loadKDString("物料", "InvpEntityFieldTypeEnum_30", "scmc-invp-form"), MaterielProp.class,
			null),
	ITEM_CLASS_PROP(ResManager.loadKDString("多类别基础资料", "InvpEntityFieldTypeEnum_31", "scmc-invp-form"),
			ItemClassProp.class, null),
	ASSISTANT_PROP(ResManager.loadKDString("辅助资料", "InvpEntityFieldTypeEnum_32", "scmc-invp-form"), AssistantProp.class,
			null),
	ORG_PROP(ResManager.loadKDString("组织", "InvpEntityFieldTypeEnum_33", "scmc-invp-form"), OrgProp.class, null),
	MAIN_ORG_PROP(ResManager.loadKDString("主业务组织", "InvpEntityFieldTypeEnum_34", "scmc-invp-form"), MainOrgProp.class,
			null),
	ADDRESS_PROP(ResManager.loadKDString("地址", "InvpEntityFieldTypeEnum_35", "scmc-invp-form"), AddressProp.class, null),
	USER_PROP(ResManager.loadKDString("用户", "InvpEntityFieldTypeEnum_36", "scmc-invp-form"), UserProp.class, null),
	CREATOR_PROP(ResManager.loadKDString("创建人", "InvpEntityFieldTypeEnum_37", "scmc-invp-form"), CreaterProp.class, null),
	MODIFIER_PROP(ResManager.loadKDString("修改人", "InvpEntityFieldTypeEnum_38", "scmc-invp-form"), ModifierProp.class,
			null),
	CURRENCY_PROP(ResManager.loadKDString("币别", "InvpEntityFieldTypeEnum_39", "scmc-invp-form"), CurrencyProp.class, null),
	GROUP_PROP(ResManager.loadKDString("分组", "InvpEntityFieldTypeEnum_40", "scmc-invp-form"), GroupProp.class, null),
	FLEX_PROP(ResManager.loadKDString("弹性域", "InvpEntityFieldTypeEnum_41", "scmc-invp-form"), FlexProp.class, null);

	/**
	 * Label text fixed at enum initialization; it does not follow a language change made after the
	 * class was loaded.
	 */
	private String name;
	/**
	 * The property class this constant stands for; getName compares it with equals, so only the
	 * exact class matches.
	 */
	private Class<?> value;

	InvpEntityFieldTypeEnum(String name, Class<?> value, Object defaultValue) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Scans the constants in declaration order and returns the label of the first whose class
	 * equals the argument exactly, or null if none does. Example: getName(QtyProp.class) yields
	 * the QTY_PROP label, while an unlisted subclass of QtyProp, or null, yields null.
	 */
	public static String getName(Class<?> value) {
		String displayName = null;
		for (InvpEntityFieldTypeEnum invpField : values()) {
			// getValue() is a non-null class literal for every constant, so the call is made on it
			// and a null argument simply fails each comparison.
			if (invpField.getValue().equals(value)) {
				displayName = invpField.name;
				break;
			}
		}
		return displayName;
	}

	public Class<?> getValue() {
		return value;
	}

	/**
	 * Resolves the label for a property instance by testing it against the listed classes in a
	 * fixed order and passing the first match to getName. Because instanceof also matches
	 * supertypes, the order decides the result wherever one listed class extends another: the more
	 * specific class must be tested first, or its fields take the parent's label. A null property,
	 * or one matching no listed class, returns null.
	 */
	public static String getMetaDataFieldType(DynamicProperty dynamicProperty) {
		String fieldTypeName = null;
		if (dynamicProperty instanceof BooleanProp) {
			fieldTypeName = getName(BooleanProp.class);
		} else if (dynamicProperty instanceof BaseUnitqtyProp) {
			// BaseUnitqtyProp is tested ahead of QtyProp and the other numeric types; if it
			// inherits from one of them, moving this branch lower would report base-unit quantity
			// fields under that broader label.
			fieldTypeName = getName(BaseUnitqtyProp.class);
		} else if (dynamicProperty instanceof QtyProp) {
			fieldTypeName = getName(QtyProp.class);
		} else if (dynamicProperty instanceof PriceProp) {
			fieldTypeName = getName(PriceProp.class);
		} else if (dynamicProperty instanceof AmountProp) {
			fieldTypeName = getName(AmountProp.class);
		} else if (dynamicProperty instanceof PrintCountProp) {
			// PrintCountProp and BigIntProp are tested before IntegerProp for the same reason: any
			// of them that derives from IntegerProp would otherwise be caught by the integer
			// branch.
			fieldTypeName = getName(PrintCountProp.class);
		} else if (dynamicProperty instanceof BigIntProp) {
			fieldTypeName = getName(BigIntProp.class);
		} else if (dynamicProperty instanceof IntegerProp) {
			fieldTypeName = getName(IntegerProp.class);
		} else if (dynamicProperty instanceof StepperProp) {
			fieldTypeName = getName(StepperProp.class);
		} else if (dynamicProperty instanceof FormulaProp) {
			fieldTypeName = getName(FormulaProp.class);
		} else if (dynamicProperty instanceof ExchangeRateProp) {
			fieldTypeName = getName(ExchangeRateProp.class);
		} else if (dynamicProperty instanceof DecimalProp) {
			// Reached only after the amount, price, quantity, rate, stepper and formula tests
			// fail, so any of those that extend DecimalProp keep their own label instead of the
			// generic decimal one.
			fieldTypeName = getName(DecimalProp.class);
		} else if (dynamicProperty instanceof ItemClassTypeProp) {
			fieldTypeName = getName(ItemClassTypeProp.class);
		} else if (dynamicProperty instanceof MulComboProp) {
			// MulComboProp and BillStatusProp are tested before ComboProp, the general drop-down
			// case.
			fieldTypeName = getName(MulComboProp.class);
		} else if (dynamicProperty instanceof BillStatusProp) {
			fieldTypeName = getName(BillStatusProp.class);
		} else if (dynamicProperty instanceof ComboProp) {
			fieldTypeName = getName(ComboProp.class);
		} else if (dynamicProperty instanceof TextAreaProp) {
			fieldTypeName = getName(TextAreaProp.class);
		} else if (dynamicProperty instanceof LargeTextProp) {
			fieldTypeName = getName(LargeTextProp.class);
		} else if (dynamicProperty instanceof MuliLangTextProp) {
			fieldTypeName = getName(MuliLangTextProp.class);
		} else if (dynamicProperty instanceof TextProp) {
			// TextProp is the last text branch; area, large and multilingual text are tested first
			// so that, where they extend it, they are not labelled as plain text.
			fieldTypeName = getName(TextProp.class);
		} else if (dynamicProperty instanceof TimeProp) {
			fieldTypeName = getName(TimeProp.class);
		} else if (dynamicProperty instanceof DateTimeProp) {
			fieldTypeName = getName(DateTimeProp.class);
		} else if (dynamicProperty instanceof IconProp) {
			fieldTypeName = getName(IconProp.class);
		} else if (dynamicProperty instanceof PictureProp) {
			fieldTypeName = getName(PictureProp.class);
		} else if (dynamicProperty instanceof MainOrgProp) {
			// MainOrgProp is tested before OrgProp so that a main-organization field, if its class
			// extends OrgProp, is not given the plain organization label.
			fieldTypeName = getName(MainOrgProp.class);
		} else if (dynamicProperty instanceof OrgProp) {
			fieldTypeName = getName(OrgProp.class);
		} else if (dynamicProperty instanceof UnitProp) {
			fieldTypeName = getName(UnitProp.class);
		} else if (dynamicProperty instanceof BillTypeProp) {
			fieldTypeName = getName(BillTypeProp.class);
		} else if (dynamicProperty instanceof MaterielProp) {
			fieldTypeName = getName(MaterielProp.class);
		} else if (dynamicProperty instanceof ItemClassProp) {
			fieldTypeName = getName(ItemClassProp.class);
		} else if (dynamicProperty instanceof AssistantProp) {
			fieldTypeName = getName(AssistantProp.class);
		} else if (dynamicProperty instanceof AddressProp) {
			fieldTypeName = getName(AddressProp.class);
		} else if (dynamicProperty instanceof ModifierProp) {
			// ModifierProp and CreaterProp precede UserProp, keeping their own labels where they
			// build on the user property type.
			fieldTypeName = getName(ModifierProp.class);
		} else if (dynamicProperty instanceof CreaterProp) {
			fieldTypeName = getName(CreaterProp.class);
		} else if (dynamicProperty instanceof UserProp) {
			fieldTypeName = getName(UserProp.class);
		} else if (dynamicProperty instanceof CurrencyProp) {
			fieldTypeName = getName(CurrencyProp.class);
		} else if (dynamicProperty instanceof GroupProp) {
			fieldTypeName = getName(GroupProp.class);
		} else if (dynamicProperty instanceof FlexProp) {
			fieldTypeName = getName(FlexProp.class);
		} else if (dynamicProperty instanceof BasedataProp) {
			// BasedataProp acts as a late catch-all for reference fields. Any reference type
			// tested above that derives from it keeps its own label only because it comes first,
			// and an unlisted subclass of BasedataProp gets the basic-data label here.
			fieldTypeName = getName(BasedataProp.class);
		} else if (dynamicProperty instanceof PKFieldProp) {
			// Primary-key, geo-point and admin-division properties are tested after the broad
			// BasedataProp branch, so one that extended it would get the basic-data label instead.
			fieldTypeName = getName(PKFieldProp.class);
		} else if (dynamicProperty instanceof GeoPointProp) {
			fieldTypeName = getName(GeoPointProp.class);
		} else if (dynamicProperty instanceof AdminDivisionProp) {
			fieldTypeName = getName(AdminDivisionProp.class);
		}
		// Each branch passes a class that has its own constant, so a matched branch always yields
		// a non-null label; null here means no branch matched.
		return fieldTypeName;
	}
}
