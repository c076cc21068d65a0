/*
 * Parses one slash-separated location, set/segmentIndex/segment/element/position[-subposition],
 * from the current SEF line and then resolves it to the dictionary objects it points at.
 * resolveLocation tries the sets, segments, elements and composites sections in that order and
 * stores the first path it finds as an object array in resolved. equals and hashCode use only the
 * six parsed fields, so equal locations collide as keys whatever their file or resolution. The
 * static printRateTable writes a stand-alone HTML compound-rate table and uses none of this state.
 */
package com.selverix.transform.dictionary;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Objects;

class SefLocation {
    SefFile file;
    String setId;
    int segmentIndex;
    String segmentId;
    String elementId;
    int elementPosition;
    int subelementPosition;
    /**
     * Stays null when nothing matches. Otherwise its length and element types depend on which
     * section matched, from {element} up to {message, segment ref, element, subelement}.
     */
    Object resolved;

    /**
     * Reads file.m_line from prev inclusive to next exclusive. For example, "S1/3/AB/C1/2-1" gives
     * setId "S1", segmentIndex 3, segmentId "AB", elementId "C1", elementPosition 2 and
     * subelementPosition 1.
     */
    SefLocation(SefFile file, int prev, int next) throws SefException {
        this.file = file;

        try {
            int offset = file.m_line.indexOf('/', prev);
            setId = file.m_line.substring(prev, offset);
            prev = offset + 1;

            offset = file.m_line.indexOf('/', prev);
            String temp = file.m_line.substring(prev, offset);
            // An empty numeric field leaves its value at 0, which the matching and formatting code
            // treats as "not given".
            if (temp.length() > 0) segmentIndex = Integer.parseInt(temp);
            prev = offset + 1;

            offset = file.m_line.indexOf('/', prev);
            segmentId = file.m_line.substring(prev, offset);
            prev = offset + 1;

            offset = file.m_line.indexOf('/', prev);
            elementId = file.m_line.substring(prev, offset);

            // The last field runs to next rather than to a slash, so the slice must not hold a
            // fifth slash before next.
            temp = file.m_line.substring(offset + 1, next);
            if (temp.length() > 0) {
                int dash = temp.indexOf('-');
                if (dash < 0) {
                    elementPosition = Integer.parseInt(temp);
                } else {
                    elementPosition = Integer.parseInt(temp.substring(0, dash));
                    subelementPosition = Integer.parseInt(temp.substring(dash + 1));
                }
            }
        } catch (Exception ex) {
            // A missing slash makes substring throw, as does a non-numeric field. prev + 1 reports
            // the one-based column of the field started last.
            throw new SefException(null, "sef.line.error", new String[] {file.m_lineNo + "", (prev + 1) + "", "Exception is thrown while parsing location."}, ex);
        }
    }

    void resolveLocation() {
        try {
            // Once setId names a set, the method returns whether or not a match was found, so the
            // later sections are never tried.
            SefMessageSet message = (SefMessageSet) file.m_setsSection.get(setId);
            if (message != null) {
                Iterator iter = message.tables.iterator();
                while (iter.hasNext()) {
                    SefMessageSet.Table table = (SefMessageSet.Table) iter.next();
                    Iterator it = table.items.iterator();
                    while (it.hasNext()) {
                        Object obj = it.next();
                        if (obj instanceof SegmentUsage) {
                            SegmentUsage ref = (SegmentUsage) obj;
                            // Segments are matched by ordinal against segmentIndex; segmentId is
                            // not consulted in this branch.
                            if (ref.ordinal == segmentIndex) {
                                SegmentTemplate segment = ref.findSegment();
                                Iterator seg_iter = segment.components.iterator();
                                while (seg_iter.hasNext()) {
                                    ElementUsage elem = (ElementUsage) seg_iter.next();
                                    if (elem.ordinal == elementPosition) {
                                        if (subelementPosition != 0) {
                                            SegmentTemplate comp = elem.getComposite();
                                            Iterator sub_iter = comp.components.iterator();
                                            while (sub_iter.hasNext()) {
                                                ElementUsage subelem = (ElementUsage) sub_iter.next();
                                                if (subelem.ordinal == subelementPosition) {
                                                    resolved = new Object[] {message, ref, elem, subelem};
                                                    return;
                                                }
                                            }
                                            // An unmatched subelement leaves resolved null instead
                                            // of falling back to the element alone.
                                            return;
                                        } else {
                                            resolved = new Object[] {message, ref, elem};
                                            return;
                                        }
                                    }
                                }
                                return;
                            }
                        }
                    }
                }
                return;
            }

            // Reached only when setId names no set.
            SegmentTemplate segment = (SegmentTemplate) file.m_segsSection.get(segmentId);
            if (segment != null) {
                Iterator iter = segment.components.iterator();
                while (iter.hasNext()) {
                    ElementUsage elem = (ElementUsage) iter.next();
                    if (elem.ordinal == elementPosition) {
                        if (subelementPosition != 0) {
                            SegmentTemplate comp = elem.getComposite();
                            Iterator sub_iter = comp.components.iterator();
                            while (sub_iter.hasNext()) {
                                ElementUsage subelem = (ElementUsage) sub_iter.next();
                                if (subelem.ordinal == subelementPosition) {
                                    resolved = new Object[] {segment, elem, subelem};
                                    return;
                                }
                            }
                            return;
                        } else {
                            resolved = new Object[] {segment, elem};
                            return;
                        }
                    }
                }
                return;
            }

            // Reached only when neither setId nor segmentId matched.
            ElementDef element = (ElementDef) file.m_elmsSection.get(elementId);
            if (element != null) {
                resolved = new Object[] {element};
                return;
            }

            // Within a composite only elementPosition is matched; subelementPosition is ignored.
            SegmentTemplate composite = (SegmentTemplate) file.m_comsSection.get(elementId);
            if (composite != null) {
                Iterator iter = composite.components.iterator();
                while (iter.hasNext()) {
                    ElementUsage elem = (ElementUsage) iter.next();
                    if (elem.ordinal == elementPosition) {
                        resolved = new Object[] {composite, elem};
                        return;
                    }
                }
            }
        } catch (Exception  ex) {
            // Any exception during lookup is logged with the formatted location, and resolved
            // stays as it was.
            SefFile.m_logger.error("Invalid location: " + toString(), ex);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SefLocation)) return false;
        SefLocation other = (SefLocation) obj;

        // resolved and file are left out, so two parses of the same text are equal before and
        // after resolution.
        return (setId.equals(other.setId) && segmentIndex == other.segmentIndex
                && segmentId.equals(other.segmentId) && elementId.equals(other.elementId)
                && elementPosition == other.elementPosition && subelementPosition == other.subelementPosition);
    }

    @Override
    public int hashCode() {
        return Objects.hash(setId, segmentIndex, segmentId, elementId, elementPosition, subelementPosition);
    }

    @Override
    public String toString() {
        return formatLocation("");
    }

    String formatLocation(String prefix) {
        StringBuffer buff = new StringBuffer(prefix);
        buff.append(setId);
        buff.append("/");
        // Zero positions print as empty fields, mirroring how empty fields parse to zero. For
        // example, all-zero positions give "S1//AB/C1/".
        if (segmentIndex != 0) buff.append(segmentIndex);
        buff.append("/").append(segmentId).append("/").append(elementId).append("/");
        if (elementPosition != 0) buff.append(elementPosition);
        if (subelementPosition != 0) buff.append("-").append(subelementPosition);
        return buff.toString();
    }

    /**
     * Prints an HTML table of the compound factors (1 + rate) ^ year for the rates 5% to 20%
     * and the years 1 to 40, together with the running sum of these factors for each rate.
     * The years 1 to 20 and 21 to 40 are printed as two separate tables.
     *
     * @param args not used
     */
    public static final void printRateTable(String[] args) {
        // "#%" prints 0.05 as "5%", and "#.00" keeps two decimals.
        DecimalFormat PERCENTAGE = new DecimalFormat("#%");
        DecimalFormat FORMAT = new DecimalFormat("#.00");

        StringBuffer main = new StringBuffer("<html><title>Rates</title><body><table border=\"1\">\n");
        StringBuffer second = new StringBuffer("<p><table border=\"1\">\n");
        main.append("<tr><td><font size=\"-2\">&nbsp;</font></td>\n");
        second.append("<tr><td><font size=\"-2\">&nbsp;</font></td>\n");

        // The header row splits the years across the two tables: years 1 to 20 go into main and
        // years 21 to 40 into second.
        for (int year = 1; year <= 40; year++) {
            if (year <= 20) {
                main.append("<td align=\"center\"><font size=\"-2\"><b>").append(year).append("</b></font></td>");
            } else {
                second.append("<td align=\"center\"><font size=\"-2\"><b>").append(year).append("</b></font></td>");
            }
        }

        main.append("<td><font size=\"-2\">&nbsp;</font></td></tr>\n");
        second.append("<td><font size=\"-2\">&nbsp;</font></td></tr>\n");

        // The bound sits half a step past 0.20, so the 20% row is kept whether or not repeated
        // adding of 0.01 lands slightly above or below 0.20. This gives 16 rows.
        for (double d = 0.05; d < 0.21; d += 0.01) {  //0.01 is the interval here
            main.append("<tr><td><font size=\"-2\">").append(PERCENTAGE.format(d)).append("</font></td>");
            second.append("<tr><td><font size=\"-2\">").append(PERCENTAGE.format(d)).append("</font></td>");
            double multiple = 1 + d;
            // total is the compound factor for the current year, and totalpercent is the running
            // sum of those factors.
            double total = 1;
            double totalpercent = 0;
            for (int year = 1; year <= 40; year++) {
                total = total * multiple;
                // For example, at 5% year 1 gives total 1.05 and sum 1.05, and year 2 gives total
                // 1.1025 (printed "1.10") and sum 2.1525 (printed "2.15").
                totalpercent = totalpercent + total;
                if (year <= 20) {
                    main.append("<td align=\"right\"><font size=\"-2\">").append(FORMAT.format(total)).append("</font></td>");
                    if (year == 20) {
                        // The first table's last column is the sum over years 1 to 20, taken just
                        // as year 20 is reached.
                        main.append("<td><font size=\"-2\">").append(FORMAT.format(totalpercent)).append("</font></td></tr>\n");
                    }
                } else {
                    second.append("<td align=\"right\"><font size=\"-2\">").append(FORMAT.format(total)).append("</font></td>");
                }
            }
            // The second table's sum keeps accumulating from year 1, so it covers all 40 years
            // rather than only years 21 to 40.
            second.append("<td><font size=\"-2\">").append(FORMAT.format(totalpercent)).append("</font></td></tr>\n");
        }

        // The second table is appended to main after the first one closes, so both print as one
        // HTML page.
        main.append(("</table>")).append(second).append("</table></body></html>\n");
        System.out.println(main);
    }
}
