/*
 * Shows an online score board with one page per difficulty and lets the player send the score of
 * the game just over. The constructor sizes the per-page tables from the panel height, reads the
 * server address from the application property "Score-Server", opens on the current difficulty's
 * page and starts an InitThread with itself. Static helpers fetch pages, check a name and code and
 * send a row, all through one HTTP request method; setState and the accessors let other classes
 * change the state and read the tables and inputs. The left soft key returns to the game.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The online score board, one page a difficulty. States: 1 loading, 2 table, 3 checking an entry,
 * 4 typing name and code, 5 sending, 6 no connection, 7 refused.
 */
public final class Menu extends Canvas {

    /** The text shown in each state but the table (2) and typing (4). */
    private static final String[] MESSAGES = { "", "LOADING", "", "CHECKING", "", "SENDING", "NO_CONNECTION", "REFUSED" };

    /**
     * Starts at 1, so LOADING shows until something sets another state.
     */
    int state = 1;
    int page;
    int titleHeight;
    int topMargin;
    /**
     * Never assigned in this class; the highlight colour marks the player's row and the field
     * being edited.
     */
    int textColor;
    int highlightColor;

    private final String gameId;
    private final Listener listener;
    private final Font font;
    private final int itemWidth;
    private final int itemHeight;
    private final int pages;
    private final int x;
    private final int width;
    private final int screenWidth;
    private final int screenHeight;
    private final int rows;
    private final String server;
    private int leftMargin;
    private int rightMargin;
    private int contentTop;

    private final String[][] names;
    private final String[][] codes;
    private final int[][] scores;
    private final boolean[][] submitted;
    /**
     * Stays -1 while no row is open for the player; once it is set, updateTable opens no other
     * row.
     */
    private int entryIndex = -1;
    private final StringBuffer nameInput = new StringBuffer();
    private final StringBuffer codeInput = new StringBuffer();
    /**
     * Chooses which buffer typed characters go to.
     */
    private boolean editingCode = false;

    Menu(final String p_gameId, final Listener p_listener, final Font p_font, final int p_itemWidth,
         final int p_itemHeight, final int p_pages, final int p_x, final int p_y, final int p_width,
         final int p_height, final int p_screenWidth, final int p_screenHeight) {
        setFullScreenMode(true);
        gameId = p_gameId;
        listener = p_listener;
        font = p_font;
        itemWidth = p_itemWidth;
        itemHeight = p_itemHeight;
        pages = p_pages;
        x = p_x;
        titleHeight = p_y;
        width = p_width;
        screenWidth = p_screenWidth;
        screenHeight = p_screenHeight;
        // the panel holds a heading line and then the rows
        rows = p_height / p_itemHeight - 1;
        // With p_height 150 and p_itemHeight 15, rows is 150 / 15 - 1 = 9, and each page gets that
        // many names, codes, scores and sent flags.
        names = new String[pages][rows];
        codes = new String[pages][rows];
        scores = new int[pages][rows];
        submitted = new boolean[pages][rows];
        // The path of each request is appended straight to this address.
        server = PairsApp.instance.getAppProperty("Score-Server");
        page = GameCanvas.difficulty;
        new InitThread(this).start();
    }

    void setLeftMargin(final int p_margin) {
        leftMargin = p_margin;
    }

    void setTopMargin(final int p_margin) {
        topMargin = p_margin;
    }

    void setRightMargin(final int p_margin) {
        rightMargin = p_margin;
    }

    void setContentTop(final int p_top) {
        contentTop = p_top;
    }

    void refresh() {
        repaint();
    }

    static void setState(final Menu m, final int p_state) {
        // Static and followed by a repaint, so code outside the canvas can switch the state and
        // have it shown.
        m.state = p_state;
        m.refresh();
    }

    static StringBuffer nameInput(final Menu m) {
        return m.nameInput;
    }

    static StringBuffer codeInput(final Menu m) {
        return m.codeInput;
    }

    static String[][] names(final Menu m) {
        return m.names;
    }

    static String[][] codes(final Menu m) {
        return m.codes;
    }

    static boolean[][] submitted(final Menu m) {
        return m.submitted;
    }

    static int entryIndex(final Menu m) {
        return m.entryIndex;
    }

    /**
     * Reads each page's table from the score server: a line a row, name and score split by a tab.
     */
    static void fetchScores(final Menu m) {
        // One GET per page, at gameId + "/" + page; a null answer leaves that page's names null,
        // which paint and updateTable treat as empty rows.
        for (int p = 0; p < m.pages; p++) {
            final String table = request(m, m.gameId + "/" + p, null);
            int start = 0;
            for (int i = 0; table != null && i < m.rows && start < table.length(); i++) {
                int end = table.indexOf('\n', start);
                // The last line may lack a newline: "Ann\t120\nBo\t90" gives Ann with 120 and Bo
                // with 90.
                end = end < 0 ? table.length() : end;
                final int tab = table.indexOf('\t', start);
                m.names[p][i] = table.substring(start, tab);
                m.codes[p][i] = "";
                // The trim drops a trailing "\r" or spaces before the score is parsed.
                m.scores[p][i] = Integer.parseInt(table.substring(tab + 1, end).trim());
                start = end + 1;
            }
        }
    }

    /**
     * Opens a row for the score of the game just over, at its rank on the page of its difficulty.
     */
    void updateTable() {
        final int p = GameCanvas.difficulty;
        // A row opens only once, only while the game screen shows game over, and only for a score
        // above zero.
        if (entryIndex >= 0 || PairsApp.gameScreen.state != 4 || GameCanvas.score <= 0) {
            return;
        }
        int i = 0;
        // Rows with an equal or higher score are skipped, so ties stay ahead: scores 120, 90, 90
        // with a new 90 give index 3.
        while (i < rows && names[p][i] != null && scores[p][i] >= GameCanvas.score) {
            i++;
        }
        // When every row holds an equal or higher score, i reaches rows and no row opens.
        if (i < rows) {
            // From the bottom up each row moves down one place, and the last row drops off.
            for (int j = rows - 1; j > i; j--) {
                names[p][j] = names[p][j - 1];
                codes[p][j] = codes[p][j - 1];
                scores[p][j] = scores[p][j - 1];
                submitted[p][j] = submitted[p][j - 1];
            }
            names[p][i] = "";
            codes[p][i] = "";
            scores[p][i] = GameCanvas.score;
            submitted[p][i] = false;
            entryIndex = i;
        }
    }

    /**
     * 1 for an empty name or code, else the server's answer: 0 the name may use the code, 1 not;
     * -1 when the server can't be reached.
     */
    static int checkEntry(final Menu m, final String p_name, final String p_code) {
        // Empty fields are answered locally, with no request.
        if (p_name.length() == 0 || p_code.length() == 0) {
            return 1;
        }
        // POST to gameId + "/check", with name and code on two lines.
        return answer(request(m, m.gameId + "/check", p_name + "\n" + p_code));
    }

    /**
     * Sends name, code and score of a row: 0 sent, 1 refused, -1 no connection.
     */
    static int sendScore(final Menu m, final int p_index) {
        // Uses the page shown, not the difficulty; the body is name, code and score on three
        // lines.
        return answer(request(m, m.gameId + "/" + m.page,
                m.names[m.page][p_index] + "\n" + m.codes[m.page][p_index] + "\n" + m.scores[m.page][p_index]));
    }

    private static int answer(final String p_text) {
        if (p_text == null) {
            return -1;
        }
        // Only an answer reading "0" after trimming counts as accepted; any other text counts as
        // refused.
        return p_text.trim().equals("0") ? 0 : 1;
    }

    /**
     * GET (no body) or POST to the score server; the answer's text, or null without one.
     */
    private static String request(final Menu m, final String p_path, final String p_body) {
        HttpConnection c = null;
        try {
            c = (HttpConnection) Connector.open(m.server + p_path);
            // With a body the method becomes POST; without one the connection keeps its default
            // GET.
            if (p_body != null) {
                c.setRequestMethod(HttpConnection.POST);
                final OutputStream out = c.openOutputStream();
                out.write(p_body.getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200 gives null, the same as a failure.
            if (c.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            final InputStream in = c.openInputStream();
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            // Read one byte at a time to the end of the stream, then decoded as UTF-8.
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            in.close();
            return new String(bytes.toByteArray(), "UTF-8");
        } catch (Exception ex) {
            // Any exception is logged and gives null, which answer turns into -1.
            GameCanvas.log("score server: " + ex);
            return null;
        } finally {
            // The finally block closes the connection on every path, including the early return.
            if (c != null) {
                try {
                    c.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    protected void keyPressed(final int keyCode) {
        final int action = keyCode < -5 ? 0 : getGameAction(keyCode);
        // The field is chosen before the state is handled, so typed input goes where editingCode
        // points.
        final StringBuffer field = editingCode ? codeInput : nameInput;
        // The left soft key leaves in every state, even during loading or sending.
        if (keyCode == -6) {
            listener.showGame();
            return;
        }
        if (state == 2) {
            if (action == LEFT && page > 0) {
                page--;
            } else if (action == RIGHT && page < pages - 1) {
                page++;
            } else if (action == FIRE && page == GameCanvas.difficulty && entryIndex >= 0
                       && !submitted[page][entryIndex]) {
                state = 4;
            }
        } else if (state == 4) {
            // Key codes from 32 up are taken as characters, and -8 removes the last one.
            if (keyCode >= 32) {
                field.append((char) keyCode);
            } else if (keyCode == -8 && field.length() > 0) {
                field.setLength(field.length() - 1);
            } else if (action == UP || action == DOWN) {
                editingCode = !editingCode;
            } else if (action == FIRE || keyCode == -7) {
                // FIRE or the right soft key (-7) starts a MoveThread with this menu.
                new MoveThread(this).start();
            }
        } else if (state == 6 || state == 7) {
            // After no connection or a refusal, any key returns to typing with both inputs kept.
            state = 4;
        }
        refresh();
    }

    protected void paint(final Graphics g) {
        // The game is painted first, so the board is drawn over it.
        listener.paintGame(g);
        g.setFont(font);
        if (state == 2) {
            for (int i = 0; i < rows; i++) {
                final int rowY = contentTop + i * itemHeight;
                final boolean entry = page == GameCanvas.difficulty && i == entryIndex;
                // The player's unsent row is drawn as a box; once sent, it keeps only the
                // highlight colour.
                if (entry && !submitted[page][i]) {
                    listener.drawBox(g, x + leftMargin, rowY, width - leftMargin - rightMargin + 15, itemHeight);
                } else {
                    listener.drawFrame(g, x, rowY, width, itemHeight, true);
                }
                g.setColor(entry ? highlightColor : textColor);
                // Rows with no name show just their frame.
                if (names[page][i] != null) {
                    g.drawString((i + 1) + ".", x + leftMargin + 2, rowY + 4, Graphics.TOP | Graphics.LEFT);
                    g.drawString(names[page][i], x + leftMargin + itemWidth, rowY + 4, Graphics.TOP | Graphics.LEFT);
                    g.drawString("" + scores[page][i], x + width - rightMargin - 2, rowY + 4, Graphics.TOP | Graphics.RIGHT);
                }
            }
        } else if (state == 4) {
            drawField(g, "NAME", nameInput, 0, !editingCode);
            drawField(g, "CODE", codeInput, 1, editingCode);
            listener.drawRightBanner(g, GameCanvas.texts.getString("SEND"));
        } else {
            g.setColor(textColor);
            // MESSAGES is indexed by state; the table and typing states draw their own content
            // instead.
            g.drawString(GameCanvas.texts.getString(MESSAGES[state]),
                         screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
        }
        listener.drawLeftBanner(g, GameCanvas.texts.getString("BACK"));
    }

    private void drawField(final Graphics g, final String p_label, final StringBuffer p_text, final int p_row,
                           final boolean p_editing) {
        // Row 0 sits at contentTop and row 1 two item heights below; under each label the box or
        // frame starts itemHeight - 4 lower, with the text inside it.
        final int rowY = contentTop + p_row * 2 * itemHeight;
        g.setColor(textColor);
        g.drawString(GameCanvas.texts.getString(p_label), x + leftMargin, rowY, Graphics.TOP | Graphics.LEFT);
        if (p_editing) {
            listener.drawBox(g, x + leftMargin, rowY + itemHeight - 4, width - leftMargin - rightMargin + 15, itemHeight);
        } else {
            listener.drawFrame(g, x, rowY + itemHeight - 4, width, itemHeight, true);
        }
        g.setColor(p_editing ? highlightColor : textColor);
        g.drawString(p_text.toString(), x + leftMargin + 4, rowY + itemHeight, Graphics.TOP | Graphics.LEFT);
    }
}
