/*
 * Holds area rows and their column headers, then groups the rows by their first value. It adds up
 * the numeric last column for each group and gives each group a percentage of a given area, with a
 * final total row.
 */
package com.garnovex.areajoin;

import java.util.ArrayList;
import java.util.List;

public class SummaryTable {
    public class SummaryRow
    {
        public String name;
        public int count;
        public double sum;
        public double percent;
    }

    private List<AreaRecord> rows=new ArrayList<>();
    private ArrayList<Integer> codes=new ArrayList<>();
    private ArrayList<String> headers=new ArrayList<>();

    /**
     * Groups by getName(0) using a linear search, and parses the value at column headers.size()-1.
     * The total row counts every row and is appended last. Percent is sum / area * 100, so a sum
     * of 25 over an area of 200 gives 12.5. An area of zero gives Infinity or NaN instead of
     * throwing.
     */
    public ArrayList<SummaryRow> summarize(double area)
    {
        ArrayList<SummaryRow> summary=new ArrayList<>();
        SummaryRow total=new SummaryRow();
        total.name="Total";
        total.count=rows.size();
        total.sum=0.0;
        for (int i=0;i<rows.size();i++){
            AreaRecord record=rows.get(i);
            boolean exists=false;
            for (int j=0;j<summary.size();j++){
                SummaryRow sr=summary.get(j);
                if(sr.name.compareTo(record.getName(0))!=0)
                    continue;
                ++sr.count;
                double value=Double.valueOf ( record.getName(headers.size()-1) );
                sr.sum+=value;
                total.sum+=value;
                exists=true;
                break;
            }
            if(!exists){
                SummaryRow sr=new SummaryRow();
                sr.name=record.getName(0);
                sr.count=1;
                sr.sum= Double.valueOf ( record.getName(headers.size()-1) );
                sr.percent=0;
                total.sum+=sr.sum;
                summary.add(sr);
            }
        }

        summary.add(total);
        int rowCount=summary.size();
        for (int i = 0; i < rowCount; ++i) {
            SummaryRow sr = summary.get(i);
            sr.percent =sr.sum/area*100.0 ;
        }
        return summary;
    }

    /**
     * Codes are kept alongside headers, but only the header count picks the value column.
     */
    public void addCategory(int code, String name) {
        headers.add(name);
        codes.add(code);
    }

    public void addRow(AreaRecord record)
    {
        rows.add(record);
    }
}
