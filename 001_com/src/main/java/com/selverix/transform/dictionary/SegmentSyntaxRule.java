/*
 * Holds one syntax rule of a segment template: a one-character rule code and the 1-based element
 * positions it covers. The constructor marks the covered elements on the template. validate reads
 * the parsed elements, counts how many of the covered ones are present, and tests that count
 * against the rule code. When validation fails, describe and its helpers build the English
 * sentence that is sent with the error to the parser's extra dictionary. Codes '1' to '7' and
 * their letter forms P, R, E, C and L share behaviour pair by pair.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.parser.EDIParser;

import java.io.IOException;
import java.util.List;

// segment syntax rule: a rule code and the positions of the elements it applies to
    class SegmentSyntaxRule
    {
        SegmentTemplate segment;
        char rule;
        int[] positions;
        
        /**
         * Each covered ElementUsage gets dicReq set to 'X'. For the conditional codes C, L, 5, 6
         * and 7, the first position is the trigger, so marking starts at index 1. Any failure is
         * wrapped in a SefException that reports lineNo and the 1-based column offset+1; this
         * includes a position outside the template's components or a component that is not an
         * ElementUsage.
         */
        SegmentSyntaxRule(char nameAbbreviation, int[] slibings, SegmentTemplate segment, int lineNo, int offset) throws SefException
        {
            this.segment = segment;
            rule = nameAbbreviation;
            positions = slibings;
            try
            {
                int start = 0;
                if ((rule == 'C') || (rule == 'L'))
                    start = 1;
                if ((rule == '5') || 
                    (rule == '6') || 
                    (rule == '7'))
                    start = 1; 
                for(int i=start;i<slibings.length;i++)
                {
                    // Positions are 1-based, so position 3 maps to components index 2.
                    ElementUsage ref = (ElementUsage)segment.components.get(slibings[i] - 1);
                    ref.dicReq = 'X';
                }
            }
            catch(Exception ex)
            {
                throw new SefException(null, "sef.line.error", new String[]
                    {
                        lineNo+"", (offset+1)+"", "Exception was thrown while parsing the segment syntax rule."
                    }, ex);
            }
        }
        public String toString()
        {
            return format("");
        }
        String format(String tab)
        {
            StringBuffer sb = new StringBuffer();
            sb.append(tab+rule+":");
            for (int i=0; i< positions.length; i++)
            {
                sb.append(" "+positions[i]);
            }
            return sb.toString();
        }
        StringBuffer appendElement(StringBuffer sb, int i)
        {
            // The text has the form "<ordinal>(<tag>)". Any exception is swallowed, so a bad
            // position adds nothing or only part of the text, and the description goes on.
            try{sb.append(SefFile.ordinalNumber(positions[i])).append("(").append(((ElementUsage)segment.components.get(positions[i] - 1)).tag).append(")");}catch(Exception dac_ex){}
            return sb;
        }
        /**
         * Joins positions start..length-1 with ", " and puts " and " or " or " before the last.
         * Three elements A, B, C give "A, B and C"; a single element stands alone.
         */
        StringBuffer appendElements(StringBuffer sb, int start, boolean andor, int length)
        {
            for(int i=start;i<length;i++)
            {
                if (i > start && i == length - 1)
                {
                    sb.append(andor?" and ":" or ");
                }
                else if (i > start)
                {
                    sb.append(", ");
                }
                appendElement(sb, i);
            }
            return sb;
        }
        
        String describe()
        {
            // Codes outside the listed cases fall through every case, so the description comes
            // back empty.
            int length = positions.length;
            StringBuffer description = new StringBuffer();

            switch(rule)
            {
				case '1':
					description.append("Exactly one of ");
					appendElements(description, 0, true, length).append(" must be present.");
					break;
                case '2': 
                case 'P': 
                    description.append("If any of ");
                    appendElements(description, 0, false, length).append(" are present, then all are required.");
                    break;
                // At least
				case '3':
				case 'R':
					description.append("At least one of ");
					appendElements(description, 0, true, length).append(" is required.");
					break;
                // Exclusion
                case '4':
                case 'E':
                    description.append("Only one of ");
                    appendElements(description, 0, false, length).append(" may be present.");
                    break;
                // Dependency
                case '5':
                case 'C':
                    description.append("If ");
                    appendElement(description, 0).append(" is present, then ");
                    // With exactly two positions the sentence takes the singular form ("B is").
                    // With more, the remaining elements are joined with "and" and the plural "are"
                    // follows.
                    if (length == 2)
                    {
                        appendElement(description, 1).append(" is ");
                    }
                    else
                    {
                        appendElements(description, 1, true, length).append(" are ");
                    }
                    description.append("required.");
                    break;
                case '6':
                case 'L':
                    description.append("If ");
                    appendElement(description, 0).append(" is present, then at least one of ");
                    appendElements(description, 1, false, length).append(" is required.");
                    break;
                case '7':
                    description.append("If ");
                    appendElement(description, 0).append(" is present, then ");
                    if (length == 2)
                    {
                        appendElement(description, 1);
                    }
                    else
                    {
                        description.append(" all of ");
                        appendElements(description, 1, true, length);
                    }
                    description.append(" cannot be present.");
                    break;
            }
            return description.toString();
        }
        void validate(EDIParser parser, int accordingly, List elements, int offset) throws IOException
        {
            boolean fail0 = false;
            int count = 0;
            int length = positions.length;
            int elementCount = elements.size();
            String[] keys = new String[length];
            String[] reference = null;
            for(int i=0;i<length;i++)
            {
                // The offset shifts the 1-based rule positions onto the elements list. With offset
                // 0, position 2 reads list index 1. The returned array is read as [0] id, [1] key
                // and [2] value, where an empty value counts as absent.
                reference = EDIParser.getElementAt(elements, elementCount, positions[i] - 1 + offset);
                if (reference[2].length() > 0)
                {
                    // This records whether the first, triggering element is present, which the
                    // conditional codes 5/C, 6/L and 7 depend on.
                    if (i == 0) fail0 = true; // for conditional rules
                    count++;
                }
                keys[i] = reference[1];
            }
            boolean failed = false;
            switch(rule)
            {
                // Exactly one
                case '1':
                    failed = count != 1;
                    break;
                case '2': // any no or all
                case 'P': // any no or all
                    // Example for code 2/P with three positions: counts of 0 or 3 pass, while 1 or
                    // 2 fail.
                    failed = !(count == 0 || count == length);
                    break;
                case '3':
                case 'R':
                    failed = count <= 0;
                    break;
                case '4': // 0 or 1
                case 'E': // 0 or 1
                    failed = count > 1;
                    break;
                case '5':
                case 'C':
                    // Conditional rules never fail when the trigger is absent. For C with
                    // positions {2,3,5}, if 2 and 3 are present and 5 is empty, count is 2, which
                    // is not 3, so the rule fails.
                    failed = (fail0 ? count != length : false);
                    break;
                case '6':
                case 'L':
                    // The trigger itself adds 1 to count, so count <= 1 means that none of the
                    // other elements is present.
                    failed = (fail0 ? count <= 1 : false);
                    break;
                case '7':
                    // A pass requires the trigger to be alone; any other present element raises
                    // count above 1 and fails the rule.
                    failed = (fail0 ? count != 1 : false);
                    break;
                default:
                    // Unknown rule codes always fail, while describe gives them an empty message.
                    failed = true;
                    break;
            }
            // The report reuses the array returned for the last position. Its key is replaced by
            // every key joined with ", ", and its value by the rule description, before both go to
            // addElementError.
            if (failed && reference != null)
            {
                StringBuffer sb = new StringBuffer(keys[0]);
                for(int i=1; i<length;i++)
                {
                    sb.append(", ").append(keys[i]);
                }
                reference[1] = sb.toString();
                
                reference[2] = describe();
                // When accordingly is 0, the element position is offset and the component position
                // is 0. Otherwise the element position is accordingly and the component position
                // is offset+1.
                int elementPosition = (accordingly==0?offset:accordingly);
                int componentPosition = (accordingly==0?0:offset+1);
                parser.extraDictionary.addElementError(7, reference[0], reference[1], reference[2], elementPosition, componentPosition, "");
            }
        }
    }
