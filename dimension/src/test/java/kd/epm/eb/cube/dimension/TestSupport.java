package kd.epm.eb.cube.dimension;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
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

    /** The schemas that the database holds when it is first opened, then the seeds. */
    public static void seed(long userId, String... resources) {
        // Dropping every object keeps rows from an earlier test out of this one. The model cache
        // is cleared too, so no cached data still describes the dropped rows.
        DB.execute(DBRoute.of("epm"), "drop all objects");
        ModelCacheContext.remove();
        // The schemas run before the seeds because the seeds insert into their tables, and the
        // seeds run in the order they are given.
        for (String resource : Stream.concat(Stream.of("host-schema.sql", "eb-schema.sql", "engine-schema.sql"), Stream.of(resources)).toArray(String[]::new)) {
            DB.execute(DBRoute.of("epm"), "runscript from 'classpath:/" + resource + "' charset 'UTF-8'");
        }
        // Sets the user only after loading, so the seeds do not depend on it.
        RequestContext.get().setCurrUserId(userId);
    }

    /** The first sheet of the .xlsx at that URL: each row's cells as text, "" for an empty cell. */
    public static List<List<String>> rows(String url) throws IOException {
        try (InputStream in = URI.create(url).toURL().openStream(); XSSFWorkbook wb = new XSSFWorkbook(in)) {
            Sheet sheet = wb.getSheetAt(0);
            DataFormatter formatter = new DataFormatter();
            List<List<String>> rows = new ArrayList<>();
            // getLastRowNum is the zero-based index of the last row, hence <=. A missing row
            // becomes an empty list, so list indexes stay equal to sheet row numbers.
            for (int i = 0; i <= sheet.getLastRowNum(); i++) {
                Row row = sheet.getRow(i);
                List<String> cells = new ArrayList<>();
                // getLastCellNum is one past the last cell index. A missing cell formats as "".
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
        // The sheet must have at least three rows, or subList throws.
        return rows.subList(3, rows.size()).stream().map(r -> r.get(0)).toList();
    }
}
