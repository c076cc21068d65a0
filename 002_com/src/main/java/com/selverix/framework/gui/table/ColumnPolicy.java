package com.selverix.framework.gui.table;

/**
 * Describes actions for controlling/reporting actions relevant to the column in a table.
 *
 * 
 */
public interface ColumnPolicy 
    {

    /**
     * Row arguments are model indexes. In swapRows, row + step is also a slot in the model, not in
     * the view.
     */
    public boolean insertRowAt(int row); 
    /*
     * @param row index on model at which to insert a new row
     * @return true if a row was inserted
     */
    
    public boolean removeRowAt(int row);
    /**
    * @param row index on model of the row to remove
    * @return true if the row was removed
    */
    
    public boolean removeAllRows(); 
    /**
    * @return true if any row was removed
    */
    
    public boolean requiresConfirmation(int row);
    /**
    * @param row index on model of the row to remove
    * @return true if removing the row must first be confirmed by the user
    */

    public boolean swapRows(int row, int step); 
    /**
    * @param row row to be swapped
    * @param step offset on model of the row to swap it with
    * @return true if the rows were swapped
    */


    }
