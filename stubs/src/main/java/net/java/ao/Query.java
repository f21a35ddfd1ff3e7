// Host stand-in: an ActiveObjects query; its parts go to SQL as written, values as JDBC parameters.
package net.java.ao;

public class Query {

    private final String fields;
    private String whereClause;
    private Object[] whereParams = {};
    private String orderClause;
    private int offset = -1;
    private int limit = -1;

    private Query(String fields) {
        this.fields = fields;
    }

    public static Query select() {
        return new Query("*");
    }

    /** Comma-separated columns to load; the others load when first read. */
    public static Query select(String fields) {
        return new Query(fields);
    }

    public Query where(String clause, Object... params) {
        this.whereClause = clause;
        this.whereParams = params == null ? new Object[] {} : params;
        return this;
    }

    public Query order(String clause) {
        this.orderClause = clause;
        return this;
    }

    public Query offset(int offset) {
        this.offset = offset;
        return this;
    }

    public Query limit(int limit) {
        this.limit = limit;
        return this;
    }

    public String getFields() {
        return fields;
    }

    public String getWhereClause() {
        return whereClause;
    }

    public Object[] getWhereParams() {
        return whereParams;
    }

    public String getOrderClause() {
        return orderClause;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }
}
