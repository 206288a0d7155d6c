/*
 * Holds up to four plist root dictionaries, one per configuration level (issue, publication type,
 * global payload and application), and answers lookups from them. A lookup starts at the requested
 * level and moves down toward the application level, taking the first level that yields a value.
 * Most paths have three steps: the lowercased Source name ("pdf", "rss" or "common") selects a
 * sub-dictionary, a section name such as "options" or "URL" selects a dictionary inside it, and a
 * key picks the entry. The setters and clear methods replace or drop the per-level roots that
 * every getter shares, so the result of a lookup depends on which payloads were loaded before it.
 */
package com.galdaro.visor.config;

import android.util.Log;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.False;
import com.longevitysoft.android.xml.plist.domain.IPListSimpleObject;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.Real;
import com.longevitysoft.android.xml.plist.domain.True;
import com.galdaro.visor.resourcesmanager.ResourceResolver.Level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ConfigCompacter {

	/**
	 * Returned by getCommonColorByLevelWithDefault when no level defines the requested color and
	 * the caller asked for a default.
	 */
	private static final String COLOR_POR_DEFECTO = "#ffffff";

	/**
	 * Root dictionary of the application-level config, the last level every fallback chain checks.
	 * No clear method resets it, and setConfigInApp ignores null, so once set it stays set.
	 */
	private Dict mConfigInApp;
	/**
	 * Root dictionaries for the global, issue and publication-type payloads; each is null until
	 * loaded and is skipped by lookups while null.
	 */
	private Dict mConfigInGlobalPayload;
	private Dict mConfigInIssuePayload;
	private Dict mConfigInTPUPayload;
	
	/**
	 * The lowercased name of each constant is the top-level key looked up inside every level's
	 * root, for example PDF becomes "pdf".
	 */
	public enum Source {
		PDF,
		RSS,
		COMMON
	}
	
	/**
	 * Selects the conversion that getOptionsByLevel applies to the raw plist value before
	 * returning it.
	 */
	public enum Type {
		STRING,
		BOOLEAN,
		ARRAY_STRING,
		HASHMAP_STRING,
		ARRAY_HASHMAP_STRING,
		INTEGER
	}
	
	/**
	 * A null argument leaves the previous application config in place, unlike the other setters,
	 * which reset their level to null.
	 */
	public void setConfigInApp(PList newConfig) {
		if (newConfig != null) {
			// The cast requires the plist's root element to be a Dict; any other root type throws
			// ClassCastException.
			mConfigInApp = ((Dict) newConfig.getRootElement());
		}
	}	

	public void setConfigInGlobalPayload(PList newConfig) {
		mConfigInGlobalPayload = null;
		if (newConfig != null) {
			mConfigInGlobalPayload = ((Dict) newConfig.getRootElement());
		}
	}

	public void setConfigInTPUPayload(PList newConfig) {
		if (newConfig != null) {
			mConfigInTPUPayload = ((Dict) newConfig.getRootElement());
		} else
			mConfigInTPUPayload = null;
	}

	public void setConfigInIssuePayload(PList newConfig) {
		if (newConfig != null) {
			mConfigInIssuePayload = ((Dict) newConfig.getRootElement());
		} else
			mConfigInIssuePayload = null;
	}
	
	/**
	 * Maps a level to its root with no fallback; any level not listed, like APPLICATION_RESOURCE,
	 * gets the application root. May return null if that level was never loaded.
	 */
	private Dict getDictForLevel(Level configurationLevel) {
		switch (configurationLevel) {
		case ISSUE:
			return mConfigInIssuePayload;
		case PUBLICATION_TYPE:
			return mConfigInTPUPayload;
		case GLOBAL_PAYLOAD:
			return mConfigInGlobalPayload;
		case APPLICATION_RESOURCE:
		default:
			return mConfigInApp;
		}
	}
	
	/**
	 * Returns the whole source dictionary (for example the "rss" block) from the first level,
	 * starting at configurationLevel, whose root contains it; null if none does.
	 */
	public Dict getSourceForLevel(Source source, Level configurationLevel) {
		String sourcename = source.name().toLowerCase();
		Dict mSource = null;
		// Each level falls through to the next lower one when nothing is found
		switch (configurationLevel) {
		case ISSUE:
			if (mConfigInIssuePayload != null) {
				mSource = ((Dict) mConfigInIssuePayload.getConfigMap().get(sourcename));
				if (mSource != null)
					break;
			}
		case PUBLICATION_TYPE:
			if (mConfigInTPUPayload != null) {
				mSource = ((Dict) mConfigInTPUPayload.getConfigMap().get(sourcename));
				if (mSource != null)
					break;
			}
		case GLOBAL_PAYLOAD:
			if (mConfigInGlobalPayload != null) {
				mSource = ((Dict) mConfigInGlobalPayload.getConfigMap().get(sourcename));
				if (mSource != null)
					break;
			}
		case APPLICATION_RESOURCE:
		default:
			if (mConfigInApp != null)
				mSource = ((Dict) mConfigInApp.getConfigMap().get(sourcename));
			break;
		}
		return mSource;
	}

	/**
	 * Overwrites, in place, the value of a string entry inside one section of exactly the given
	 * level, without any fallback to lower levels.
	 */
	public void setConfigInArrayForLevel(String aSection, String key, String value, Source aSource,
			Level aLevel) {
		String className = aSource.name().toLowerCase();
		// Expects the level's root and its source dictionary to exist, since both are dereferenced
		// without a null check.
		Dict source = (Dict) getDictForLevel(aLevel).getConfigMap().get(className);
		Dict section = (Dict) source.getConfigMap().get(aSection);
		// A missing section makes the call do nothing; a present section is expected to hold the
		// key, because the returned string is used directly.
		if (null != section) {
			com.longevitysoft.android.xml.plist.domain.String stringPlist = section
					.getConfiguration(key);
			stringPlist.setValue(value);
		}

	}
	
	public Dict getFontByLevel(String key, Source source, Level configurationLevel) {
		return getDictValueByLevel("font", key, source, configurationLevel);
	}
	
	public Dict getAdServerByLevel(Source source, Level configurationLevel) {
		// Both advertising getters read a dictionary-valued entry from the "options" section, with
		// the usual level fallback.
		return getDictValueByLevel("options", "advserver", source, configurationLevel);
	}
	
	public Dict getAdvertisingByLevel(Source source, Level configurationLevel) {
		return getDictValueByLevel("options", "advertising", source, configurationLevel);
	}
	
	public String getPDFUrlByLevel(String key, Level configurationLevel) {
		return getUrlByLevel(key, Source.PDF, configurationLevel);
	}
	
	public String getRSSUrlByLevel(String key, Level configurationLevel) {
		return getUrlByLevel(key, Source.RSS, configurationLevel);
	}
	
	public String getCommonUrlByLevel(String key, Level configurationLevel) {
		return getUrlByLevel(key, Source.COMMON, configurationLevel);
	}
	
	/**
	 * All three URL getters share this path: source, then the "URL" section, then the key.
	 */
	private String getUrlByLevel(String key, Source source, Level configurationLevel) {
		return getStringValueByLevel("URL", key, source, configurationLevel);
	}	
	
	public Object getPDFOptionsByLevel(String key, Type returnType, Level configurationLevel) {
		return getOptionsByLevel(key, returnType, Source.PDF, configurationLevel);
	}
	
	public Object getRSSOptionsByLevel(String key, Type returnType, Level configurationLevel) {
		return getOptionsByLevel(key, returnType, Source.RSS, configurationLevel);
	}
	
	public Object getCommonOptionsByLevel(String key, Type returnType, Level configurationLevel) {
		return getOptionsByLevel(key, returnType, Source.COMMON, configurationLevel);
	}
	
	/**
	 * The fallback and the conversion are separate steps: the raw value is found by the level
	 * walk, then turned into plain Java types here, so callers never see plist domain objects
	 * except through other getters.
	 */
	private Object getOptionsByLevel(String key, Type returnType, Source source, Level configurationLevel) {
		switch (returnType) {
		case STRING:
			return getStringValueByLevel("options", key, source, configurationLevel);
		case BOOLEAN:
			return getBooleanValueByLevel("options", key, source, configurationLevel);
		case ARRAY_STRING:
			// Every element must be a plist String; for example an array holding "a" and "b"
			// becomes the Java array {"a", "b"}, while an array of dicts would throw
			// ClassCastException.
			Object[] optionsStringArray = getArrayValueByLevel("options", key, source, configurationLevel);
			if (optionsStringArray != null) {
				String[] strings = new String[optionsStringArray.length];
				for (int i = 0, l = strings.length; i < l; i++)
					strings[i] = ((com.longevitysoft.android.xml.plist.domain.String) optionsStringArray[i]).getValue();
				return strings;
			} else
				return null;
		case HASHMAP_STRING:
			Dict optionsHashMapDict = getDictValueByLevel("options", key, source, configurationLevel);
			if (optionsHashMapDict != null) {
				Map<String, String> stringsMap = new HashMap<String, String>();
				Map<String, PListObject> optionsHashMapDictMap = optionsHashMapDict.getConfigMap();
				if (optionsHashMapDictMap != null) {
					for (String keyValue : optionsHashMapDictMap.keySet()) {
						// Entries for which getConfiguration returns null are left out, so the map
						// can hold fewer keys than the dict.
						com.longevitysoft.android.xml.plist.domain.String string = optionsHashMapDict
								.getConfiguration(keyValue);
						if (string != null)
							stringsMap.put(keyValue, string.getValue());
					}
				}
				return stringsMap;
			}
			return null;
		case ARRAY_HASHMAP_STRING:
			Object[] optionsHashMapStringArray = getArrayValueByLevel("options", key, source, configurationLevel);
			if (optionsHashMapStringArray != null) {
				// Each array element must be a Dict whose values are all plist Strings; the result
				// has one HashMap per element, in array order.
				HashMap<String, String>[] mapsArray = new HashMap[optionsHashMapStringArray.length];
				for (int i = 0, l = mapsArray.length; i < l; i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					Dict item = (Dict) optionsHashMapStringArray[i];
					for (String keyValue : item.getConfigMap().keySet()) {
						map.put(keyValue, item
								.getConfiguration(keyValue).getValue());
					}
					mapsArray[i] = map;
				}
				return mapsArray;
			} else
				return null;
		case INTEGER:
			// A missing or non-integer option yields 0 here, because getIntegerWithDefault turns
			// its lookup exceptions into the default.
			return getIntegerWithDefault("options", key, 0, source, configurationLevel);
		}
		// Reached only when returnType is null or a constant without a case above.
		return null;
	}	
	
	public String getPDFBackgroundByLevel(String key, Level configurationLevel) {
		return getBackgroundByLevel(key, configurationLevel, Source.PDF);
	}
	
	public String getRSSBackgroundByLevel(String key, Level configurationLevel) {
		return getBackgroundByLevel(key, configurationLevel, Source.RSS);
	}
	
	public String getCommonBackgroundByLevel(String key, Level configurationLevel) {
		return getBackgroundByLevel(key, configurationLevel, Source.COMMON);
	}
	
	public Dict getPDFBackgroundDictByLevel(String key, Level configurationLevel) {
		return getBackgroundDictByLevel(key, configurationLevel, Source.PDF);
	}
	
	private String getBackgroundByLevel(String key, Level configurationLevel, Source source) {
		return getStringValueByLevel("background", key, source, configurationLevel);
	}
	
	private Dict getBackgroundDictByLevel(String key, Level configurationLevel, Source source) {
		return getDictValueByLevel("background", key, source, configurationLevel);
	}	

	/**
	 * With returnDefault false a missing color comes back as null, so callers can tell absent from
	 * white.
	 */
	public String getCommonColorByLevelWithDefault(String key, Level configurationLevel, boolean returnDefault) {
		String color = getStringValueByLevel("colors", key, Source.COMMON, configurationLevel);
		if (color != null) {
			return color;
		} else if (returnDefault)
			return COLOR_POR_DEFECTO;
		else
			return null;
	}


	public void clearIssueConfig() {
		mConfigInIssuePayload = null;
	}

	public void clearTPUConfig() {
		mConfigInTPUPayload = null;
	}

	public void clearGlobalpayloadConfig() {
		mConfigInGlobalPayload = null;
	}	

	/**
	 * Returns the "customButtons" array directly under the source dictionary, with no section
	 * step, from the first level that has it.
	 */
	public Array getCustomButtonsByLevel(Source aSource, Level aLevel) {
		String section = "customButtons";
		String className = aSource.name().toLowerCase();
		switch (aLevel) {
		case ISSUE:
			if (mConfigInIssuePayload != null) {
				Dict source =  (Dict) mConfigInIssuePayload.getConfigMap().get(className);
				if (null != source) {
					Array customButtons = (Array) source.getConfigMap().get(section);
					if (customButtons != null) {
						return customButtons;
					}
				}
			}
		case PUBLICATION_TYPE:
			if (mConfigInTPUPayload != null) {
				Dict source =  (Dict) mConfigInTPUPayload.getConfigMap().get(className);
				if (null != source) {
					Array customButtons = (Array) source.getConfigMap().get(section);
					if (customButtons != null) {
						return customButtons;
					}
				}
			}
		case GLOBAL_PAYLOAD:
			if (mConfigInGlobalPayload != null) {
				Dict source = (Dict) mConfigInGlobalPayload.getConfigMap().get(
						className);
				if (null != source) {
					Array customButtons = (Array) source.getConfigMap().get(section);
					if (customButtons != null) {
						return customButtons;
					}
				}
			}
		case APPLICATION_RESOURCE:
		default:
			// At the application level the result is returned even when null, ending the chain.
			if (mConfigInApp != null) {
				Dict sec = (Dict) mConfigInApp.getConfigMap().get(className);
				if (null != sec)
					return (Array) sec.getConfigMap().get(section);
			}
		}
		return null;
	}
	
	/**
	 * Returns the value of section/key from the first level where the key exists, checking lower
	 * levels only while it is absent; a level outside the four listed values skips every lookup
	 * and returns null.
	 */
	private Boolean getBooleanValueByLevel(String section, String key, Source source, Level configurationLevel) {
		String className = source.name().toLowerCase();
		Dict dict;
		IPListSimpleObject mPListSimpleObject = null;
		switch (configurationLevel) {
		case ISSUE:
			if (mConfigInIssuePayload != null) {
				dict = (Dict) mConfigInIssuePayload.getConfigMap().get(className);
				if (null != dict) {
					Object obj = dict.getConfigMap().get(section);
					if (obj != null) {
						mPListSimpleObject = (IPListSimpleObject) ((Dict) obj).getConfigMap().get(key);
						if (mPListSimpleObject != null) {
							// The inner null test repeats the outer one, so this always casts the
							// found value.
							return mPListSimpleObject != null ? (Boolean) mPListSimpleObject.getValue() : null;
						}
					}
				}
			}
		case PUBLICATION_TYPE:
			if (mConfigInTPUPayload != null) {
				dict = (Dict) mConfigInTPUPayload.getConfigMap().get(className);
				if (null != dict) {
					Object obj = dict.getConfigMap().get(section);
					if (obj != null) {
						mPListSimpleObject = (IPListSimpleObject) ((Dict) obj).getConfigMap().get(key);
						if (mPListSimpleObject != null) {
							return mPListSimpleObject != null ? (Boolean) mPListSimpleObject.getValue() : null;
						}
					}	
				}
			}
		case GLOBAL_PAYLOAD:
			if (mConfigInGlobalPayload != null) {
				dict = (Dict) mConfigInGlobalPayload.getConfigMap().get(className);
				if (null != dict) {
					Object obj = dict.getConfigMap().get(section);
					if (obj != null) {
						mPListSimpleObject = (IPListSimpleObject) ((Dict) obj).getConfigMap().get(key);
						if (mPListSimpleObject != null) {
							return mPListSimpleObject != null ? (Boolean) mPListSimpleObject.getValue() : null;
						}
					}
				}
			}
		// Unlike the other typed walkers, default does not share this case, so an unlisted level
		// never reaches the application config.
		case APPLICATION_RESOURCE:
			if (mConfigInApp != null) {
				dict = (Dict) mConfigInApp.getConfigMap().get(className);
				if (null != dict) {
					Object obj = dict.getConfigMap().get(section);
					if (obj != null) {
						mPListSimpleObject = (IPListSimpleObject) ((Dict) obj).getConfigMap().get(key);
					}
				}
			}
			break;
		default:
			break;
		}		
		
		return mPListSimpleObject != null ? (Boolean) mPListSimpleObject.getValue() : null;
	}	
	
	/**
	 * For example, with ISSUE requested and the issue payload lacking pdf/URL/key while the
	 * publication-type payload has it, the publication-type value is returned without reading the
	 * global or application config.
	 */
	private String getStringValueByLevel(String section, String key, Source source, Level configurationLevel) {
		String className = source.name().toLowerCase();
		Dict dict;
		IPListSimpleObject mPListSimpleObject = null;
		switch (configurationLevel) {
		case ISSUE:
			if (mConfigInIssuePayload != null) {
				dict = (Dict) mConfigInIssuePayload.getConfigMap().get(className);
				if (null != dict){
					Object obj = dict.getConfigMap().get(section);
					if (obj != null) {
						// The section must be a Dict and the entry a simple plist value; other
						// shapes throw ClassCastException from the casts.
						mPListSimpleObject = (IPListSimpleObject) ((Dict) obj).getConfigMap().get(key);
						if (mPListSimpleObject != null) {
							return mPListSimpleObject != null ? (String) mPListSimpleObject.getValue() : null;
						}
					}
				}
							
			}
		case PUBLICATION_TYPE:
			if (mConfigInTPUPayload != null) {
				dict = (Dict) mConfigInTPUPayload.getConfigMap().get(className);
				if (null != dict) {
					Object obj = dict.getConfigMap().get(section);
					if (obj != null) {
						mPListSimpleObject = (IPListSimpleObject) ((Dict) obj).getConfigMap().get(key);
						if (mPListSimpleObject != null) {
							return mPListSimpleObject != null ? (String) mPListSimpleObject.getValue() : null;
						}	
					}	
				}
			}
		case GLOBAL_PAYLOAD:
			if (mConfigInGlobalPayload != null) {
				dict = (Dict) mConfigInGlobalPayload.getConfigMap().get(className);
				if (null != dict) {
					Object obj = dict.getConfigMap().get(section);
					if (obj != null) {
						mPListSimpleObject = (IPListSimpleObject) ((Dict) obj).getConfigMap().get(key);
						if (mPListSimpleObject != null) {
							return mPListSimpleObject != null ? (String) mPListSimpleObject.getValue() : null;
						}
					}
				}
			}
		case APPLICATION_RESOURCE:
		default:
			if (mConfigInApp != null) {
				dict = (Dict) mConfigInApp.getConfigMap().get(className);
				if (null != dict) {
					Object obj = dict.getConfigMap().get(section);
					if (obj != null) {
						mPListSimpleObject = (IPListSimpleObject) ((Dict) obj).getConfigMap().get(key);
					}
				}
			}
		}	
		
		return mPListSimpleObject != null ? (String) mPListSimpleObject.getValue() : null;
	}
	
	/**
	 * Same fallback walk as the string lookup, but the value found under section/key is cast to
	 * Dict and returned unchanged.
	 */
	private Dict getDictValueByLevel(String section, String key, Source source, Level configurationLevel) {
		String className = source.name().toLowerCase();
		Dict dict;
		switch (configurationLevel) {
		case ISSUE:
			if (mConfigInIssuePayload != null) {
				dict =  (Dict) mConfigInIssuePayload.getConfigMap().get(className);
				if (null != dict) {
					Object obj = dict.getConfigMap().get(section);
					if (obj != null) {
						dict = (Dict) ((Dict) obj).getConfigMap().get(key);
						// A present section without the key falls through to the next lower level
						// instead of returning null.
						if (dict != null) {
							return dict;
						}
					}	
				}	
			}
		case PUBLICATION_TYPE:
			if (mConfigInTPUPayload != null) {
				dict =  (Dict) mConfigInTPUPayload.getConfigMap().get(className);
				if (null != dict) {
					Object obj = dict.getConfigMap().get(section);
					if (obj != null) {
						dict = (Dict) ((Dict) obj).getConfigMap().get(key);
						if (dict != null) {
							return dict;
						}
					}	
				}
			}
		case GLOBAL_PAYLOAD:
			if (mConfigInGlobalPayload != null) {
				dict =  (Dict) mConfigInGlobalPayload.getConfigMap().get(className);		
				if (null != dict) {
					Object obj = dict.getConfigMap().get(section);
					if (obj != null) {
						dict = (Dict) ((Dict) obj).getConfigMap().get(key);
						if (dict != null) {
							return dict;
						}
					}
				}
			}
		case APPLICATION_RESOURCE:
		default:
			if (mConfigInApp != null) {
				dict =  (Dict) mConfigInApp.getConfigMap().get(className);		
				if (null != dict) {
					Object obj = dict.getConfigMap().get(section);
					if (obj != null) {
						return (Dict) ((Dict) obj).getConfigMap().get(key);
					}
				}
			}
			break;
		}	
		
		return null;
	}
	
	/**
	 * The value found must be a plist Array; a null lookup yields null rather than an empty array.
	 */
	private Object[] getArrayValueByLevel(String section, String key, Source source, Level configurationLevel) {
		Object obj = getObjectByLevel(section, key, source, configurationLevel);
		return obj == null ? null : ((Array) obj).toArray();
	}

	/**
	 * These three typed getters return null when the value exists but has a different plist type,
	 * instead of throwing.
	 */
	public Dict getDict(String aSection, String anAttribute, Source aSource, Level aLevel) {
		Object obj = getObjectByLevel(aSection, anAttribute, aSource, aLevel);
		return obj instanceof Dict ? (Dict) obj : null;
	}

	public Array getArray(String aSection, String anAttribute, Source aSource, Level aLevel) {
		Object obj = getObjectByLevel(aSection, anAttribute, aSource, aLevel);
		return obj instanceof Array ? (Array) obj : null;
	}

	public String getString(String aSection, String anAttribute, Source aSource, Level aLevel) {
		Object obj = getObjectByLevel(aSection, anAttribute, aSource, aLevel);
		return obj instanceof com.longevitysoft.android.xml.plist.domain.String ? ((com.longevitysoft.android.xml.plist.domain.String) obj).getValue()
				: null;
	}

	/**
	 * A missing attribute gives false rather than defaultValue, because getBoolean returns false
	 * for it; the default is used only when a ClassCastException or NullPointerException escapes
	 * the lookup.
	 */
	public boolean getBooleanWithDefault(String aSection, String anAttribute, boolean defaultValue, Source aSource,
			Level aLevel) {
		boolean aValue;
		try {
			aValue = getBoolean(aSection, anAttribute, aSource, aLevel);
		} catch (ClassCastException exception) {
			aValue = defaultValue;
			exception.printStackTrace();
		} catch (NullPointerException exception) {
			aValue = defaultValue;
			exception.printStackTrace();
		}
		return aValue;
	}
	
	public Boolean getBoolean(String aSection, String anAttribute, Source aSource, Level aLevel) {
		Object obj = getObjectByLevel(aSection, anAttribute, aSource, aLevel);
		if (obj == null) {
			// A missing value is logged as an error and read as false, so callers cannot tell
			// absent from false.
			Log.e(ConfigCompacter.class.getSimpleName(), "Can't find " + anAttribute + " on IPVconfig.plist");
			return false;
		} else if (obj instanceof True || obj instanceof False) {
			return (obj instanceof True) ? ((True) obj).getValue() : ((False) obj).getValue();
		} else {
			// Any other plist type, such as a String "true", is rejected instead of parsed.
			throw new ClassCastException("Can't cast property " + anAttribute + "(" + obj.getClass().getSimpleName()
					+ ")" + " to Boolean");
		}
	}
	
	/**
	 * Missing attributes and values that are not whole numbers both produce defaultValue, since
	 * getInteger reports them as NullPointerException and ClassCastException.
	 */
	public int getIntegerWithDefault(String aSection, String anAttribute, int defaultValue, Source aSource,
			Level aLevel) {
		int aValue;
		try {
			aValue = getInteger(aSection, anAttribute, aSource, aLevel);
		} catch (ClassCastException exception) {
			aValue = defaultValue;
			exception.printStackTrace();
		} catch (NullPointerException exception) {
			aValue = defaultValue;
			exception.printStackTrace();
		}
		return aValue;
	}	

	private int getInteger(String aSection, String anAttribute, Source aSource, Level aLevel) {
		int value;
		Object obj = getObjectByLevel(aSection, anAttribute, aSource, aLevel);
		if (obj instanceof com.longevitysoft.android.xml.plist.domain.Integer) {
			value = ((com.longevitysoft.android.xml.plist.domain.Integer) obj).getValue();
		} else if (obj instanceof Real) {
			float floatValue = ((Real) obj).getValue();
			int intValue = (int) floatValue;
			if (intValue == floatValue) {
				value = intValue;
			} else {
				throw new ClassCastException("Can't cast real number " + obj.getClass().getSimpleName() + " to Integer");
			}
		} else {
			if (obj == null) {
				throw new NullPointerException("Can't find " + anAttribute + " on IPVconfig.plist");
			} else {
				throw new ClassCastException("Can't cast " + obj.getClass().getSimpleName() + " to Integer");
			}
		}
		return value;
	}

	/**
	 * The generic walk under all typed getters. A null key returns the whole section object from
	 * the first level that has that section; a non-null key returns the first entry found, moving
	 * down only while the entry is absent.
	 */
	private Object getObjectByLevel(String section, String key, Source source, Level configurationLevel) {
		String className = source.name().toLowerCase();
		Dict dict;
		Object obj = null;
		switch (configurationLevel) {
		case ISSUE:
			if (mConfigInIssuePayload != null) {
				dict = (Dict) mConfigInIssuePayload.getConfigMap().get(className);
				if (null != dict){
					Object partialResult = dict.getConfigMap().get(section);
					if (partialResult != null) {
						if (key != null) {
							// With a non-null key the section must be a Dict, or the cast throws
							// ClassCastException.
							obj = ((Dict) partialResult).getConfigMap().get(key);
							if (obj != null) {
								return obj;
							}
						} else {
							return partialResult;
						}
					}
				}
							
			}
		case PUBLICATION_TYPE:
			if (mConfigInTPUPayload != null) {
				dict = (Dict) mConfigInTPUPayload.getConfigMap().get(className);
				if (null != dict) {
					Object partialResult = dict.getConfigMap().get(section);
					if (partialResult != null) {
						if (key == null) {
							return partialResult;
						} else {
							obj = ((Dict) partialResult).getConfigMap().get(key);
							if (obj != null) {
								return obj;
							}	
						}		
					}
				}	
			}	
		case GLOBAL_PAYLOAD:
			if (mConfigInGlobalPayload != null) {
				dict = (Dict) mConfigInGlobalPayload.getConfigMap().get(className);
				if (null != dict) {
					Object partialResult = dict.getConfigMap().get(section);
					if (partialResult != null) {
						if (key == null) {
							return partialResult;
						} else {
							obj = ((Dict) partialResult).getConfigMap().get(key);
							if (obj != null) {
								return obj;
							}				
						}	
					}
				}
			}
		// The application level is the end of the chain, so its result, null included, is returned
		// as is.
		case APPLICATION_RESOURCE:
		default:
			if (mConfigInApp != null) {
				dict = (Dict) mConfigInApp.getConfigMap().get(className);
				if (null != dict) {
					Object partialResult = dict.getConfigMap().get(section);
					if (partialResult != null) {
						if (key != null) {
							obj = (((Dict) partialResult).getConfigMap().get(key));
						} else {
							obj = partialResult;
						}
					}
				}
			}
			break;
		}		
		return obj;
	}
	
	/**
	 * Reads only the application-level config, never the payloads, and returns the "events"
	 * dictionary of the common source, or an empty map when it has none.
	 */
	public Map<String, PListObject> getEvents() {
		Map<String, PListObject> events = new HashMap<String, PListObject>();
		
		String className = Source.COMMON.name().toLowerCase();
		// Expects the application config to be loaded and to contain a "common" dictionary, since
		// neither is checked for null.
		Dict dict = (Dict) getDictForLevel(Level.APPLICATION_RESOURCE).getConfigMap().get(className);
		Dict eventsDict = (Dict) dict.getConfigMap().get("events");
		if(eventsDict != null)
			events = eventsDict.getConfigMap();
		
		return events;
	}
	
	/**
	 * Collects the names of events whose sendEventList entry is a plist True, lowercased with a
	 * fixed locale so the result does not depend on the device's language.
	 */
	public Set<String> getSendEvents() {
		Set<String> events = new HashSet<String>();
		
		String className = Source.COMMON.name().toLowerCase();
		Dict dict = (Dict) getDictForLevel(Level.APPLICATION_RESOURCE).getConfigMap().get(className);
		// Unlike getEvents, a missing "events" dictionary is not handled here; it must exist
		// before sendEventList can be read.
		dict = (Dict) dict.getConfigMap().get("events");
		Dict sendEventListDict = (Dict) dict.getConfigMap().get("sendEventList");
		if(sendEventListDict != null) {
			Map<String, PListObject> eventsMap = sendEventListDict.getConfigMap();
			for (String eventName: eventsMap.keySet()) {
				PListObject value = eventsMap.get(eventName);
				// Entries of any other type, such as a String "true" or a False, are left out of
				// the set.
				if(value instanceof True && ((True) value).getValue())
					events.add(eventName.toLowerCase(Locale.UK));
			}
		}
		
		return events;
	}
}
