/*
 * Part of the REST server stand-in (see RestServer), not of the app: the occurrences of a
 * repeating calendar event, expanded from its rule (an RFC 5545 RRULE as the app's recurrence
 * picker writes it: FREQ, INTERVAL, BYDAY, BYMONTHDAY, WKST, COUNT, UNTIL) in the time zone the
 * event was created in, as the app expects its server to send them.
 */
package stub.server;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Recurrences {

    private static final String[] DAYS = {"MO", "TU", "WE", "TH", "FR", "SA", "SU"};

    private Recurrences() {
    }

    /**
     * The starts of the occurrences of an event first starting at {@code first} and lasting
     * {@code length} that overlap [from, to], in order. A rule of an unknown frequency gives the
     * first occurrence only.
     */
    static List<Instant> starts(final ZonedDateTime first, final Duration length, final String rrule,
            final Instant from, final Instant to) {
        final Map<String, String> rule = new HashMap<>();
        for (String part : rrule.toUpperCase().split(";")) {
            final int eq = part.indexOf('=');
            if (eq > 0) {
                rule.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        final String freq = rule.get("FREQ");
        final int interval = rule.containsKey("INTERVAL") ? Math.max(1, Integer.parseInt(rule.get("INTERVAL"))) : 1;
        final int count = rule.containsKey("COUNT") ? Integer.parseInt(rule.get("COUNT")) : -1;
        final Instant until = rule.containsKey("UNTIL") ? until(rule.get("UNTIL"), first.getZone()) : null;
        final String[] byDay = rule.containsKey("BYDAY") ? rule.get("BYDAY").split(",") : new String[0];
        final String[] byMonthDay = rule.containsKey("BYMONTHDAY") ? rule.get("BYMONTHDAY").split(",") : new String[0];
        final DayOfWeek weekStart = rule.containsKey("WKST") ? day(rule.get("WKST")) : DayOfWeek.MONDAY;

        final List<Instant> starts = new ArrayList<>();
        final boolean repeats = "DAILY".equals(freq) || "WEEKLY".equals(freq) || "MONTHLY".equals(freq) || "YEARLY".equals(freq);
        final LocalDate firstDay = first.toLocalDate();
        int n = 0;
        for (LocalDate day = firstDay; count < 0 || n < count; day = day.plusDays(1)) {
            final ZonedDateTime start = ZonedDateTime.of(day, first.toLocalTime(), first.getZone());
            if (start.toInstant().isAfter(to) || (until != null && start.toInstant().isAfter(until))) {
                break;
            }
            if (!day.equals(firstDay) && (!repeats || !matches(freq, interval, byDay, byMonthDay, weekStart, firstDay, day))) {
                continue;
            }
            n++;
            if (!start.toInstant().plus(length).isBefore(from)) {
                starts.add(start.toInstant());
            }
            if (!repeats) {
                break;
            }
        }
        return starts;
    }

    private static boolean matches(final String freq, final int interval, final String[] byDay, final String[] byMonthDay,
            final DayOfWeek weekStart, final LocalDate first, final LocalDate day) {
        switch (freq) {
            case "DAILY":
                return ChronoUnit.DAYS.between(first, day) % interval == 0 && (byDay.length == 0 || onDays(byDay, day));
            case "WEEKLY":
                final long weeks = ChronoUnit.WEEKS.between(first.with(TemporalAdjusters.previousOrSame(weekStart)),
                        day.with(TemporalAdjusters.previousOrSame(weekStart)));
                return weeks % interval == 0 && (byDay.length == 0 ? day.getDayOfWeek() == first.getDayOfWeek() : onDays(byDay, day));
            case "MONTHLY":
                final long months = ChronoUnit.MONTHS.between(first.withDayOfMonth(1), day.withDayOfMonth(1));
                if (months % interval != 0) {
                    return false;
                }
                if (byMonthDay.length > 0) {
                    for (String monthDay : byMonthDay) {
                        final int d = Integer.parseInt(monthDay);
                        if (day.getDayOfMonth() == (d > 0 ? d : day.lengthOfMonth() + d + 1)) {
                            return true;
                        }
                    }
                    return false;
                }
                return byDay.length > 0 ? onDays(byDay, day) : day.getDayOfMonth() == first.getDayOfMonth();
            default:
                return (day.getYear() - first.getYear()) % interval == 0 && day.getMonth() == first.getMonth()
                        && day.getDayOfMonth() == first.getDayOfMonth();
        }
    }

    /** BYDAY: "MO", or "2TU" (second Tuesday of the month), "-1FR" (its last Friday). */
    private static boolean onDays(final String[] byDay, final LocalDate day) {
        for (String each : byDay) {
            final String name = each.substring(each.length() - 2);
            final String ordinal = each.substring(0, each.length() - 2).replace("+", "");
            if (day(name) != day.getDayOfWeek()) {
                continue;
            }
            final int nth = ordinal.isEmpty() ? 0 : Integer.parseInt(ordinal);
            if (nth == 0 || (nth > 0 && (day.getDayOfMonth() - 1) / 7 + 1 == nth)
                    || (nth < 0 && (day.lengthOfMonth() - day.getDayOfMonth()) / 7 + 1 == -nth)) {
                return true;
            }
        }
        return false;
    }

    private static DayOfWeek day(final String name) {
        for (int i = 0; i < DAYS.length; i++) {
            if (DAYS[i].equals(name)) {
                return DayOfWeek.of(i + 1);
            }
        }
        throw new IllegalArgumentException("Not a day: " + name);
    }

    /** UNTIL: a UTC time (20270113T100000Z), a floating local time or a date (the whole day counts). */
    private static Instant until(final String value, final ZoneId zone) {
        if (value.length() == 8) {
            return LocalDate.parse(value, DateTimeFormatter.BASIC_ISO_DATE).atTime(LocalTime.MAX).atZone(zone).toInstant();
        }
        final LocalDateTime time = LocalDateTime.parse(value.replace("Z", ""), DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss"));
        return value.endsWith("Z") ? time.toInstant(ZoneOffset.UTC) : time.atZone(zone).toInstant();
    }

    /** A time as the app sends it ("2026-12-13T10:00:00Z", or a date for a range bound). */
    static Instant instant(final String value) {
        return value.length() <= 10 ? LocalDate.parse(value).atStartOfDay(ZoneOffset.UTC).toInstant()
                : OffsetDateTime.parse(value).toInstant();
    }

    static String format(final Instant instant) {
        return DateTimeFormatter.ISO_INSTANT.format(instant.truncatedTo(ChronoUnit.SECONDS));
    }
}
