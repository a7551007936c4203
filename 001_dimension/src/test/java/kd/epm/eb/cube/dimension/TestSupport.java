package kd.epm.eb.cube.dimension;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.epm.eb.common.cache.ModelCacheContext;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * A fresh database holding the given seed resources, and the current user, as the host's login would set it; the
 * cells of an exported file.
 */
public class TestSupport {

    public static void seed(long userId, String... resources) {
        DB.reset();
        ModelCacheContext.remove();
        for (String resource : resources) {
            DB.executeScriptResource(resource);
        }
        RequestContext.get().setCurrUserId(userId);
    }

    /** The first sheet of the .xlsx at that URL: each row's cells as text, "" for an empty cell. */
    public static List<List<String>> rows(String url) throws IOException {
        try (InputStream in = URI.create(url).toURL().openStream(); XSSFWorkbook wb = new XSSFWorkbook(in)) {
            Sheet sheet = wb.getSheetAt(0);
            DataFormatter formatter = new DataFormatter();
            List<List<String>> rows = new ArrayList<>();
            for (int i = 0; i <= sheet.getLastRowNum(); i++) {
                Row row = sheet.getRow(i);
                List<String> cells = new ArrayList<>();
                for (int c = 0; row != null && c < row.getLastCellNum(); c++) {
                    cells.add(formatter.formatCellValue(row.getCell(c)));
                }
                rows.add(cells);
            }
            return rows;
        }
    }

    /** The member numbers (first cells) of the data rows, which start at row 3. */
    public static List<String> numbers(List<List<String>> rows) {
        return rows.subList(3, rows.size()).stream().map(r -> r.get(0)).toList();
    }
}
