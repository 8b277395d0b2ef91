package com.evvinex.caredroid.careapp.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Scanner;

/**
 * Driver license scanner data parser.
 * Reads the relevant elements from the scanned data and stores them in memory.
 */
public final class DriverLicenseParser {

	private final String data;
    private Header header;
	/**
	 * Static handlers are registered at class load, before any instance exists, so this sizes the
	 * map to the number of known element IDs.
	 */
	private final HashMap<String, Object> results = new HashMap<>(
			elementHandlers.size());

	/**
	 * Create a new parser for the scanned data.
	 * 
	 * @param rawData
	 *            the scanned data
	 */
	public DriverLicenseParser(String rawData) {
		data = rawData;
	}

    /**
     * Get the jurisdiction version read from the header.
     * @return the jurisdiction version as a two character string, or null if no header was found
     */
    public final String getJurisdictionVersion() {
        // Header stays null until parse() meets a line containing "ANSI".
        return header != null ? header.jurisdictionVersion : null;
    }

    /**
     * Get the identification number of the entity issuing the card, read from the header.
     * @return the issuing entity identification number as a six character string, or null if no header was found
     */
    public final String getIssuerId() {
        return header != null ? header.issuerId : null;
    }

    /**
     * Get the version number of the AAMVA standard, read from the header.
     * @return the AAMVA version number as a two character string, or null if no header was found
     */
    public final String getAamvaVersion() {
        return header != null ? header.aamvaVersion : null;
    }

	/**
	 * Get the first name from the scanned data.
	 * 
	 * @return the first name as a wrapper Object or null if there's no value
	 *         set.
	 * @see StringResult
	 */
	public final StringResult getFirstName() {
		// Every getter reads from results, so it returns null before parse() runs, when the
		// element is absent, or when its handler returned null.
		return (StringResult) results.get("DAC");
	}

	/**
	 * Get the last name from the scanned data.
	 * 
	 * @return the last name as a wrapper Object or null if there's no value
	 *         set.
	 * @see StringResult
	 */
	public final StringResult getLastName() {
		return (StringResult) results.get("DCS");
	}

	/**
	 * Get the middle name from the scanned data.
	 * 
	 * @return the middle name as a wrapper Object or null if there's no value
	 *         set.
	 * @see StringResult
	 */
	public final StringResult getMiddleName() {
		return (StringResult) results.get("DAD");
	}

    /**
     * Returns null when DBB is absent or its text does not parse in the chosen format.
     */
    private Date parseBirthDate() {
        try {
            Date result = null;
            String country = getCountry() != null ? getCountry().raw : null;
            SimpleDateFormat defaultFormat = new SimpleDateFormat("MMddyyyy", Locale.getDefault());
            SimpleDateFormat stdAnsi2003Format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            // AAMVA version "01" or country "CAN" selects year-first, e.g. "19800115";
            // anything else is read month-first, e.g. "01151980". Country comes from DCG, so this
            // only works after parse().
            SimpleDateFormat format = TextUtils.equals("01", getAamvaVersion()) || TextUtils.equals("CAN", country) ? stdAnsi2003Format : defaultFormat;
            StringResult value = (StringResult)results.get("DBB");
            if (value != null) {
                result = format.parse(value.raw);
            }
            return result;
        } catch (Exception ignored) {}
        return null;
    }

    /**
	 * Get the birth date from the scanned data.
	 *
     * @param pattern The birth date pattern
	 * @return the birth date in the desired format, null if it can't parse the date or if there's no value set.
	 */
	public final String formatBirthDate(String pattern) {
        String result = null;

        // Null when there is no birth date or it cannot be parsed.
        Date date = parseBirthDate();
        if (date != null) {
            try {
                // An invalid pattern throws IllegalArgumentException, which is swallowed, so the
                // result is null.
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
                result = format.format(date);
            } catch (Exception ignored) {}
        }
        return result;
	}

	/**
	 * Get the gender from the scanned data.
	 * 
	 * @return the gender as a Gender Object or null if there's no value set.
	 * @see Gender
	 */
	public final Gender getGender() {
		return (Gender) results.get("DBC");
	}

	/**
	 * Get the eyes color from the scanned data.
	 * 
	 * @return the eyes color as a EyesColor enum or null if there's no value
	 *         set.
	 * @see EyesColor
	 */
	public final EyesColor getEyesColor() {
		return (EyesColor) results.get("DAY");
	}

	/**
	 * Raw text only, with no unit conversion.
	 */
	public final StringResult getHeight() {
		return (StringResult) results.get("DAU");
	}

	/**
	 * Get the weight from the scanned data, in pounds.
	 * 
	 * @return the weight as a Weight Object or null if there's no value set.
	 * @see Weight
	 */
	public final Weight getWeightPounds() {
		return (Weight) results.get("DAW");
	}

    public final StringResult getWeightRange() {
        return (StringResult) results.get("DCE");
    }


    /**
	 * Get the weight from the scanned data, in kilograms.
	 * 
	 * @return the weight as a Weight Object or null if there's no value set.
	 * @see Weight
	 */
	public final Weight getWeightKilograms() {
		return (Weight) results.get("DAX");
	}

    public final StringResult getStreetAddress1() {
        return (StringResult) results.get("DAG");
    }

    public final StringResult getStreetAddress2() {
        return (StringResult) results.get("DAH");
    }

    public final StringResult getCity() {
        return (StringResult) results.get("DAI");
    }

    public final StringResult getState() {
        return (StringResult) results.get("DAJ");
    }

    public final StringResult getPostalCode() {
        return (StringResult) results.get("DAK");
    }

    public final StringResult getLicenseNumber() {
        return (StringResult) results.get("DAQ");
    }

    public final StringResult getCountry() {
        return (StringResult) results.get("DCG");
    }

    public final StringResult getDocumentDiscriminator() {
        return (StringResult) results.get("DCF");
    }

    /**
	 * Get the expiration date from the scanned data.
	 * 
	 * @return the expiration date as a wrapper Object or
	 *         null if there's no value set.
	 * @see StringResult
	 */
	public final StringResult getExpirationDate() {
		return (StringResult) results.get("DBA");
	}

	/**
	 * Get the issue date from the scanned data.
	 * 
	 * @return the issue date as a wrapper Object or null if
	 *         there's no value set.
	 * @see StringResult
	 */
	public final StringResult getIssueDate() {
		return (StringResult) results.get("DBD");
	}

    public final StringResult getEndorsements() {
        return (StringResult) results.get("DCD");
    }

    public final StringResult getRestrictions() {
        return (StringResult) results.get("DCB");
    }

    public final StringResult getVehicleClass() {
        return (StringResult) results.get("DCA");
    }

    public final StringResult getNameSuffix() {
        return (StringResult) results.get("DCU");
    }

	/**
	 * Parses the scanned data and save the results in memory. After this method
	 * has been called, all its getters will be able to read the scanned data
	 * from memory.
     *
	 * @throws ParseException if the input is empty or an element fails to parse
	 */
	public final void parse() throws ParseException {
		// Null and empty input both fail here, at offset 0.
		if (TextUtils.isEmpty(data))
			throw new ParseException("Input data are not valid or empty", 0);

		// Clear previous results
		results.clear();

		// Create a Scanner and split data line by line
		Scanner scanner = new Scanner(data);
		// Elements are split on the platform line separator only. Input that uses any other
		// separator leaves several elements on one line, and only the first ID is read.
		String delimiter = System.getProperty("line.separator");
		scanner.useDelimiter(delimiter);

		// Keep track of the current position while scanning for proper
		// debugging/reporting
		int position = 0;

		// Need some data to parse?
		while (scanner.hasNext()) {
			// Load next line and extract element ID/value
			String line = scanner.next();
			// A line needs at least 4 characters to hold a 3-character ID plus a value.
			if (!TextUtils.isEmpty(line) && line.length() > 3) {

                try {
                    // Only the first line containing "ANSI" fills the header. Header is not reset
                    // by parse(), so a second call keeps the earlier header.
                    if (line.contains("ANSI")) {
                        if (header == null) {
                            int index = line.indexOf("ANSI");

                            // Header is assigned before the substrings run. On a short line the
                            // exception is swallowed, leaving a non-null header with null fields.
                            header = new Header();
                            // Offsets are counted from "ANSI": 5 skips "ANSI" plus one character.
                            // For "ANSI 123456AABB": issuerId "123456", aamvaVersion "AA",
                            // jurisdictionVersion "BB".
                            header.issuerId = line.substring(index + 5, index + 5 + 6);
                            header.aamvaVersion = line.substring(index + 11, index + 11 + 2);
                            header.jurisdictionVersion = line.substring(index + 13, index + 13 + 2);
                        }
                    }
                }
                catch (Exception ignored) {}

				// The header line is also treated as an element, using its first 3 characters as
				// the ID.
				String id = line.substring(0, 3);
				// For "DACJOHN": id "DAC", raw "JOHN". The value is kept exactly, with no
				// trimming.
				String raw = line.substring(3, line.length());

				// Do we have an handler for this element?
				Element<?> element = null;
				// IDs with no handler are ignored.
				if (elementHandlers.containsKey(id))
					element = elementHandlers.get(id);

				// Valid element ID and valid raw value?
				if (element != null && !TextUtils.isEmpty(raw)) {
					// A repeated ID overwrites the earlier value. Most non-string handlers swallow
					// their own errors and return null, and that null is still stored.
					try {
						// Handle the input value with the proper handler
						results.put(id, element.handler.parse(raw));
					} catch (Exception ex) {
						// Position is the total length of earlier lines, with separators not
						// counted, so it is only approximate.
						throw new ParseException("Failed to parse " + id + "("
								+ ex.getMessage() + ")", position);
					}
				}
			}

			// Increase the ID/value position offset
			position += line.length();
		}

		// Scanner can be safely closed
		scanner.close();
	}

	/**
	 * String representation of the parsed data.
	 * 
	 * @return An user friendly representation of the parsed input data.
	 */
	@Override
	public final String toString() {
		String result = "";

		// HashMap order is unspecified, so element order varies. Null values are skipped.
		for (String s : results.keySet()) {
			Object o = results.get(s);
			if (o != null)
				result += o.toString() + "\n";
		}

		return result;
	}

	/**
	 * Keeps the scanned text unchanged in raw, plus a lowercased, word-capitalized copy. The copy
	 * stays null when raw is empty.
	 */
	public static final class StringResult {
		public String raw;
		private String normalized;

		public StringResult(String rawValue) {
			raw = rawValue;
			if (!TextUtils.isEmpty(raw)) {
                normalized = raw.toLowerCase(Locale.getDefault());
                normalized = WordUtils.capitalizeWords(normalized);
            }
        }

        @Override
        public final String toString() {
            return "StringResult{" +
                    "mRaw='" + raw + '\'' +
                    ", mNormalized='" + normalized + '\'' +
                    '}';
        }
    }

	/**
	 * Constructor throws NumberFormatException for non-integer text, e.g. "180" gives 180 but "180
	 * LB" throws. It is private, so only the handlers below build it.
	 */
	public static final class Weight {
		public String raw;
		private Integer value;

		private Weight(String rawValue) {
            raw = rawValue;
            value = Integer.parseInt(rawValue);
        }

        @Override
        public final String toString() {
            return value != null ? value.toString() : "";
        }
    }

	/**
	 * Result only carries the raw code; non-numeric codes are kept as well.
	 */
	public static class Gender {
		public String code;

		public static Gender fromValue(String value) {
			Gender result = new Gender();

			result.code = value;

			try {
				Integer code = Integer.parseInt(value);
				switch (code) {
					case 1: {
						break;
					}
					default: {
						break;
					}
				}
			}
			catch (Exception e) {
			}
			return result;
		}
    }

	public static enum EyesColor {
		NONE, BLK, BLU, BRO, GRY, GRN, HAZ, MAR, PNK, DIC, UNK
	}

	public static enum HairColor {
		NONE, BAL, BLK, BLN, BRO, GRY, RED, SDY, WHI, UNK
	}

	/**
	 * The default handler casts a StringResult to T unchecked, so it is only correct when T is
	 * StringResult.
	 */
	static class Element<T> {

        interface Handler <E> {
            public E parse(String value);
        }

        Handler<T> handler;

		public Element() {
            handler = new Handler<T>() {
                 @Override
                 public T parse(String value) {
                     return (T)new StringResult(value);
                 }
            };
        }

        public Element(Handler<T> value) {
            handler = value;
        }
    }

    /**
     * Binds T to StringResult, which makes the default handler's cast hold.
     */
    private static class StringElement extends Element<StringResult> {
        private StringElement() {
            super();
        }
    }

	/**
	 * Raw-typed map, filled once by the static block below and never changed after.
	 */
	private static final HashMap<String, Element> elementHandlers = new HashMap<String, Element>(25);

    public static final class Header {
        public String issuerId;
        public String jurisdictionVersion;
        public String aamvaVersion;
    }

    static {

        // DCA=Vehicle Class;DCB=Restrictions Code;DCD=Endorsements Code;DCS=Last Name
        elementHandlers.put("DCA", new StringElement());
        elementHandlers.put("DCB", new StringElement());
        elementHandlers.put("DCD", new StringElement());
        elementHandlers.put("DCS", new StringElement());

        // DAC=First Name;DAD=Middle Name(s)/Initial(s);
        elementHandlers.put("DAC", new StringElement());
        elementHandlers.put("DAD", new StringElement());

        // DAK=Postal Code;DBA=Document Expiration Date;DBD=Document Issue Date;DBB=Date of Birth;DAU=Height
        elementHandlers.put("DAK", new StringElement());
        elementHandlers.put("DBA", new StringElement());
        elementHandlers.put("DBD", new StringElement());
        elementHandlers.put("DBB", new StringElement());
        elementHandlers.put("DAU", new StringElement());

        // DAG=Street 1;DAH=Street 2;DAI=City;DAJ=Jurisdiction Code which is State;DAQ=Customer ID Number;DCF=Document Discriminator;DDE=Family Name Truncation
        elementHandlers.put("DAG", new StringElement());
        elementHandlers.put("DAH", new StringElement());
        elementHandlers.put("DAI", new StringElement());
        elementHandlers.put("DAJ", new StringElement());
        elementHandlers.put("DAQ", new StringElement());
        elementHandlers.put("DCF", new StringElement());
        elementHandlers.put("DDE", new StringElement());

        // DDF=First Name Truncation;DDG=Middle Name Truncation;DCU=Suffix
        elementHandlers.put("DDF", new StringElement());
        elementHandlers.put("DDG", new StringElement());
        elementHandlers.put("DCU", new StringElement());

        // DCE=Physical Description Weight Range;DCG=Country;
        elementHandlers.put("DCE", new StringElement());
        elementHandlers.put("DCG", new StringElement());

        // Errors from this handler reach parse() and become a ParseException.
        elementHandlers.put("DBC", new Element<Gender>(new Element.Handler<Gender>() {
            @Override
            public Gender parse(String value) {
                return Gender.fromValue(value);
            }
        }));
		elementHandlers.put("DAY", new Element<EyesColor>(new Element.Handler<EyesColor>() {
            @Override
            public EyesColor parse(String value) {
                EyesColor result = null;
                try {
                    // valueOf is case-sensitive and needs an exact constant name, so "blu" or
                    // "BLUE" is stored as null.
                    result = EyesColor.valueOf(value);
                }
                catch (Exception e) {}
                return result;
            }
        }));
		elementHandlers.put("DAW", new Element<Weight>(new Element.Handler<Weight>() {
            @Override
            public Weight parse(String value) {
                Weight result = null;
                try {
                    // Non-integer weights are stored as null instead of failing the parse.
                    result = new Weight(value);
                }
                catch (Exception e) {}
                return result;
            }
        }));
		elementHandlers.put("DAX", new Element<Weight>(new Element.Handler<Weight>() {
            @Override
            public Weight parse(String value) {
                Weight result = null;
                try {
                    result = new Weight(value);
                }
                catch (Exception e) {}
                return result;
            }
        }));
		elementHandlers.put("DAZ", new Element<HairColor>(new Element.Handler<HairColor>() {
            @Override
            public HairColor parse(String value) {
                HairColor result = null;
                try {
                    result = HairColor.valueOf(value);
                }
                catch (Exception e) {}
                return result;
            }
        }));
	}
}
