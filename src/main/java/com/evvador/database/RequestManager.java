/*
 * Assembles a SQL string for SELECT, INSERT or UPDATE from lists of tables, columns, values and
 * WHERE conditions. Callers fill these lists through the add and set methods and then call
 * buildQuery. Values go into the text as given: addValue(String) wraps them in single quotes,
 * while addFunctionValue and addValue(float) leave them bare. The type passed to the constructor
 * is matched with equals against the constants, so any other string yields an empty query.
 */
package com.evvador.database;

import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import java.util.ArrayList;

public class RequestManager {

    public static final String TAG = "RequestManager";

    public static final String SELECT = "SELECT";
    public static final String INSERT = "INSERT";
    public static final String UPDATE = "UPDATE";
    public static final String DELETE = "DELETE";

    private String type;
    private ArrayList<String> tables = new ArrayList<>();
    private ArrayList<String> columns = new ArrayList<>();
    private ArrayList<String> wheres = new ArrayList<>();
    private ArrayList<String> values = new ArrayList<>();

    private String leftJoin = "";
    private String groupBy = "";
    private String orderby = "";

    /**
     * create the request with a type
     * @param type SELECT, UPDATE, and so on
     */
    public RequestManager(String type){
        this.type = type;
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    public void setOrderby(String orderby) {
        this.orderby = orderby;
    }

    /**
     * Unlike the other clause setters, this one appends, so several joins can be chained by
     * calling it more than once.
     */
    public void setLeftJoin(String leftJoin) {
        this.leftJoin += " "+leftJoin+" ";
    }

    /**
     * Conditions are combined with AND only, so an OR has to be written inside a single entry.
     */
    public String getWheres() {
        return Tools.implode(" AND ", wheres);
    }

    public String getColumns() {
        return Tools.implode(" , ", columns);
    }

    public String getValues() {
        return Tools.implode(" , ", values);
    }

    public String getTables() {
        return Tools.implode(" , ", tables);
    }

    public void addWhere(String where) {
        this.wheres.add(where);
    }
    public void addFunctionValue(String value) {
        this.values.add(value);
    }
    /**
     * Quoted as a string literal: abc becomes 'abc'.
     */
    public void addValue(String value) {
        this.values.add("'"+value+"'");
    }
    public void addValue(float value) {
        this.values.add(String.valueOf(value));
    }
    public void addTable(String table) {
        this.tables.add(table);
    }
    public void addColumn(String column) {
        this.columns.add(column);
    }

    /**
     * Example: with type SELECT, column NAME, table products and a where of ID = 3, the parts come
     * out in the order SELECT NAME FROM products WHERE ID = 3, with extra spaces between them that
     * SQL ignores.
     */
    public String buildQuery(){
        StringBuilder stringBuilder = new StringBuilder();

        if (type.equals(SELECT)){
            stringBuilder.append(SELECT);
            stringBuilder.append(" "+ getColumns() +" ");
            stringBuilder.append(" FROM ");
            stringBuilder.append(" "+ getTables() +" ");
            stringBuilder.append(" "+ leftJoin +" ");
            // Each optional clause is added only when its list or string is non-empty.
            if (!this.wheres.isEmpty()){
                stringBuilder.append(" WHERE "+ getWheres() +" ");
            }
            if (!groupBy.isEmpty()){
                stringBuilder.append(" GROUP BY "+ groupBy +" ");
            }
            if (!orderby.isEmpty()){
                stringBuilder.append(" ORDER BY "+ orderby +" ");
            }
        }else if (type.equals(INSERT)){
            stringBuilder.append(INSERT);
            stringBuilder.append(" INTO ");
            stringBuilder.append(" "+ getTables() +" ");
            stringBuilder.append(" ( ");
            stringBuilder.append(" "+ getColumns() +" ");
            stringBuilder.append(" ) ");
            stringBuilder.append(" VALUES ");
            stringBuilder.append(" ( ");
            stringBuilder.append(" "+ getValues() +" ");
            stringBuilder.append(" ) ");
            // WHERE entries are appended to an INSERT as well, when any were added.
            if (!this.wheres.isEmpty()){
                stringBuilder.append(" WHERE "+ getWheres() +" ");
            }
        }else if (type.equals(UPDATE)){
            stringBuilder.append(UPDATE);
            stringBuilder.append(" "+ getTables() +" ");
            stringBuilder.append(" SET ");
            // Pairs column i with value i, so values needs at least as many entries as columns or
            // get(i) throws. For example, columns NAME and QTY with values 'x' and 2.0 give NAME =
            // 'x' , QTY = 2.0.
            ArrayList<String> newArray = new ArrayList<>();
            for(int i = 0; i < this.columns.size(); i++){
                newArray.add(this.columns.get(i)+" = "+this.values.get(i));
            }

            stringBuilder.append(Tools.implode(" , ", newArray));
            if (!this.wheres.isEmpty()){
                stringBuilder.append(" WHERE "+ getWheres() +" ");
            }
        }
        // !!! delete is not implemented

        Debug.d(TAG, "stringBuilder = "+stringBuilder.toString());
        return stringBuilder.toString();
    }
}
