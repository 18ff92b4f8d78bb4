/*
 * Stores ordered string-valued constants in one map keyed by constant, each mapped to an
 * OrderedEnum holding its insertion index and string. Lookups go from value to constant, from
 * constant to value, from index to constant, and from value to the following constant, each by a
 * linear scan over the keys.
 */
package fr.renvovex.api.websocket.handshake;

import java.util.HashMap;

/**
 * 
 * AbstractValueEnum is used to have ordered enums
 *
 */
public interface AbstractValueEnum {
	
	/**
	 * Being an interface field, this map is static and single; every implementer whose
	 * getEnumeration returns it shares one index sequence.
	 */
	static public final HashMap<AbstractValueEnum, OrderedEnum> enumElements = new HashMap<AbstractValueEnum, OrderedEnum>();

	public HashMap<AbstractValueEnum, OrderedEnum> getEnumeration();

	public static void set(AbstractValueEnum element, String value) {
		HashMap<AbstractValueEnum, OrderedEnum> enumerationMap = element.getEnumeration();
		if (!enumerationMap.containsKey(element))
			enumerationMap.put(element, new OrderedEnum(enumerationMap.size(), value));
	}

	public static AbstractValueEnum getFromValue(AbstractValueEnum element, String value) {
		HashMap<AbstractValueEnum, OrderedEnum> enumerationMap = element.getEnumeration();
		for (AbstractValueEnum el : enumerationMap.keySet()) {
			if (enumerationMap.get(el).getValue().toString().equalsIgnoreCase(value))
				return el;
		}
		throw new IllegalArgumentException(value);
	}

	public static String valueOf(AbstractValueEnum element) {
		HashMap<AbstractValueEnum, OrderedEnum> enumerationMap = element.getEnumeration();
		for (AbstractValueEnum el : enumerationMap.keySet()) {
			if (el.equals(element))
				return enumerationMap.get(element).getValue().toString();
		}
		throw new IllegalArgumentException(element.getClass().getName());
	}

	public static AbstractValueEnum get(AbstractValueEnum element, int index) {
		HashMap<AbstractValueEnum, OrderedEnum> enumerationMap = element.getEnumeration();
		for (AbstractValueEnum el : enumerationMap.keySet()) {
			if (enumerationMap.get(el).getIndex() == index)
				return el;
		}
		return null;
	}

	/**
	 * 
	 * This method returns the next element. If value is not found, it
	 * returns the first element
	 * 
	 */
	public static AbstractValueEnum getNext(AbstractValueEnum element, String value) {
		HashMap<AbstractValueEnum, OrderedEnum> enumerationMap = element.getEnumeration();
		int index = -1;
		for (AbstractValueEnum el : enumerationMap.keySet()) {
			if (enumerationMap.get(el).getValue().toString().equalsIgnoreCase(value))
				index = enumerationMap.get(el).getIndex();
		}
		// An unmatched value keeps index -1, which the increment below turns into 0, the first
		// element.
		if (index == -1) {
			System.out.println(" Error should never happen");
		}
		// The last index returns itself, so the final constant has no successor; otherwise, for
		// HandShakeSteps, HELLO leads to WHOAREYOU, WHOAREYOU to IAM and IAM to WELCOME.
		if (index == enumerationMap.size() - 1) {
			return get(element, index);
		} else {
			index++;
			return get(element, index);
		}

	}

}
