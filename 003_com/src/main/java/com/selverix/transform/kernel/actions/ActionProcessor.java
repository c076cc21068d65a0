/*
 * Contract for processors that collect elements filtered by a process map, act on tables and
 * complete their work in finish.
 */
package com.selverix.transform.kernel.actions;

import com.selverix.transform.LicenseException;
import com.selverix.transform.dom.OrderedElement;
import com.selverix.transform.dom.TableElement;

import java.util.Map;

public interface ActionProcessor {

    void finish() throws LicenseException;

    void processTable(TableElement table) throws LicenseException;

    void collectElement(OrderedElement xmlElement);

    void setProcessMap(Map processMap);

    void clearElements();

    void setEnabled(boolean bool);

}
