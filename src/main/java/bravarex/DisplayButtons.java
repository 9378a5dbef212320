/*
 * Static click handlers for the display toolbar that read and rewrite the view state held in the
 * shared gp object, such as the display mode, the time or frequency window, the cursor count and
 * the current 2D block or slice. They take acquisition parameters from q, q_f1 and q_f2. Each
 * handler branches on gp.display_mode or the data mode and changes the window or mode. It then
 * sets update_spect and calls canvas.redraw so the next paint uses the new state. Full, zoom and
 * last pass windows through the last_* fields, which gives a one-step undo; zoom only works once
 * gp.cursor_flag has reached 2 and the new_* bounds are filled.
 */
package bravarex;

public class DisplayButtons extends SW_main {
    /**
     * In 1D, rescales vertically so that the absolute value returned by Util.dscan over the SI
     * points fills 80% of dysize; for example, dysize 500 and data_max 1000 give expt_scale 0.4. A
     * zero maximum leaves the old scale in place, which avoids a division by zero. In 2D, it
     * recomputes the maximum and then the default contour levels.
     */
    public static void vResetButtonClick() {
        if (gp.display_mode == modes.MODE_1D) {
            gp.data_max = Math.abs(Util.dscan(gp.data_array, q.SI, 0, q.SI));
            if (gp.data_max > 0) {
                gp.expt_scale = gp.dysize * .8 / gp.data_max;
            }
        } else if (gp.display_mode == modes.MODE_2D) {
            // For 3D data shown as an XY plane the indirect axis comes from q_f2, otherwise from
            // q_f1; fullButtonClick makes the same choice.
            if (q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XY) {
                gp.data_max_2D = Util_2D.max_2D(gp.rows_real, q.SI, q_f2.SI);
            } else {
                gp.data_max_2D = Util_2D.max_2D(gp.rows_real, q.SI, q_f1.SI);
            }
            // Called only after data_max_2D has been refreshed above.
            Util_2D.calc_default_levels_2D(gp);
            gp.new_2D_view = true;
        }
        gp.cursor_flag = 0;
        update_spect = true;
        canvas.redraw();
    }

    /**
     * Resets the view to the whole time or spectral range. The 1D and 2D branches save the current
     * window into last_* first, so lastButtonClick can go back to it; the FID branch saves
     * nothing.
     */
    public static void fullButtonClick() {
        // Returns early in 1D when there is neither data nor a calculated array to show.
        if (gp.display_mode == modes.MODE_1D && gp.data_array == null
                && gp.calc_array == null) {
            return;
        }
        // set up FID windows
        if (gp.display_mode == modes.MODE_FID) {
            gp.t1 = 0;
            gp.t2 = q.TD / 2 * q.dwell;
        }
        // set up 1D windows
        else if (gp.display_mode == modes.MODE_1D) {
            gp.last_freq1 = gp.freq1;
            gp.last_freq2 = gp.freq2;
            gp.freq1 = q.offset;
            // The full window runs from offset down by SFO1*SW; for example, offset 12 and SFO1*SW
            // 16 give a window from 12 to -4.
            gp.freq2 = q.offset - q.SFO1 * q.SW;
        }
        // set up 2D windows
        else if (gp.display_mode == modes.MODE_2D) {
            gp.last_freq1 = gp.freq1;
            gp.last_freq2 = gp.freq2;
            gp.last_freq1_indirect = gp.freq1_indirect;
            gp.last_freq2_indirect = gp.freq2_indirect;
            gp.freq1 = q.offset;
            gp.freq2 = q.offset - q.SFO1 * q.SW;
            if (q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XY) {
                gp.freq1_indirect = q_f2.offset;
                gp.freq2_indirect = q_f2.offset - q_f2.SW * q_f2.SFO1;
            } else {
                gp.freq1_indirect = q_f1.offset;
                gp.freq2_indirect = q_f1.offset - q_f1.SFO1 * q_f1.SW;
            }
            gp.new_2D_view = true;
        }
        gp.cursor_flag = 0;
        update_spect = true;
        canvas.redraw();
        // 50 matches the centre of the full window under the slider formula used in zoom and last:
        // 100*(offset - (offset - SFO1*SW/2))/(SFO1*SW) = 50.
        slider.setSelection(50);
    }

    /**
     * Moves the view to the region between the two cursors, whose bounds were stored earlier in
     * the new_* fields.
     */
    public static void zoomButtonClick() {
        if (gp.display_mode == modes.MODE_1D && gp.data_array == null
                && gp.calc_array == null) {
            return;
        }
        // Two cursors must be set first (cursor_flag 2); otherwise the user gets a message and
        // nothing changes.
        if (gp.cursor_flag != 2) {
            Util.show_and_log("You must define region with two cursors first");
            return;
        }

        // go to new section for FID
        if (gp.display_mode == modes.MODE_FID) {
            gp.t1 = gp.new_t1;
            gp.t2 = gp.new_t2;
            // The slider shows the window midpoint as a percentage of the total time dwell*TD/2;
            // for example, a window from 0 to a quarter of that total has its midpoint at one
            // eighth, which gives 12.
            slider.setSelection((int) (100. * (gp.t1 + gp.t2) / 2.
                    / (q.dwell * q.TD / 2.)));
        }
        // go to new spectral section for 1D
        else if (gp.display_mode == modes.MODE_1D) {
            gp.last_freq1 = gp.freq1;
            gp.last_freq2 = gp.freq2;
            gp.freq1 = gp.new_freq1;
            gp.freq2 = gp.new_freq2;
            // The slider shows the window centre as a percentage of the spectral width from the
            // offset; for example, offset 12, SFO1*SW 16 and a window from 8 to 4 give the centre
            // 6 and 100*6/16 = 37.5, which truncates to 37.
            slider.setSelection((int) (100.
                    * (q.offset - (gp.freq1 + gp.freq2) / 2.)
                    / (q.SFO1 * q.SW)));
        }
        // go to new spectral region for 2D
        else if (gp.display_mode == modes.MODE_2D) {
            // The 2D branch leaves the slider alone, because display2DButtonClick hides it in 2D.
            gp.last_freq1 = gp.freq1;
            gp.last_freq2 = gp.freq2;
            gp.last_freq1_indirect = gp.freq1_indirect;
            gp.last_freq2_indirect = gp.freq2_indirect;

            gp.freq1 = gp.new_freq1;
            gp.freq2 = gp.new_freq2;
            gp.freq1_indirect = gp.new_freq1_indirect;
            gp.freq2_indirect = gp.new_freq2_indirect;

            gp.new_2D_view = true;
        }
        gp.cursor_flag = 0; // clear cursor 2
        update_spect = true;
        canvas.redraw();
    }

    /**
     * Restores the window saved by full or zoom, both direct and indirect. The last_* fields are
     * not overwritten, so a second click gives the same window again. The slider uses the 1D
     * formula in every mode.
     */
    public static void lastButtonClick() {
        if (gp.display_mode == modes.MODE_1D && gp.data_array == null
                && gp.calc_array == null) {
            return;
        }
        gp.freq1 = gp.last_freq1;
        gp.freq2 = gp.last_freq2;
        gp.freq1_indirect = gp.last_freq1_indirect;
        gp.freq2_indirect = gp.last_freq2_indirect;
        slider.setSelection((int) (100.
                * (q.offset - (gp.freq1 + gp.freq2) / 2.) / (q.SFO1 * q.SW)));
        gp.new_2D_view = true;
        gp.cursor_flag = 0;
        update_spect = true;
        canvas.redraw();
    }

    /**
     * Toggles between 2D and 1D. Any mode other than 2D, FID included, goes to 2D, and 2D goes to
     * 1D. The button text always names the mode that the next click will select.
     */
    public static void display2DButtonClick() {
        // switch to 2D display mode
        if (gp.display_mode != modes.MODE_2D) {
            gp.display_mode = modes.MODE_2D;
            disp2DButton.setText("1D Display");

            InterfaceUtil.set2D();
            update_spect = true;
            canvas.redraw();
            // The slider is hidden in 2D and shown again on return to 1D.
            slider.setVisible(false);
        }
        // switch to 1D mode
        else if (gp.display_mode != modes.MODE_1D) {
            gp.display_mode = modes.MODE_1D;
            disp2DButton.setText("2D Display");

            InterfaceUtil.set1D();

            disp2DButton.setVisible(true);

            // reload indirect trace if new one is specified and diff
            if (gp.slice_no[gp.active_slice] > 0
                    && gp.slice_no[gp.active_slice] < q_f1.SI) {
                gp.block_2D = gp.slice_no[gp.active_slice]; // user specd slice
            }
            Util_2D.load_display_2D_direct(gp.block_2D, gp, p, q);
            update_spect = true;
            canvas.redraw();
            slider.setVisible(true);
        }
    }

    /**
     * Steps back one block. Only the first matching branch runs, tried in this order: 2D FID rows,
     * stacked 1D Bruker traces, 2D/3D rows (or the active slice when rows are not shown in 1D),
     * then VNMR/CDFF blocks. vblock stops at 1, while block_2D and active_slice stop at 0.
     */
    public static void prevBlockButtonClick() {
        if ((q.data_mode == modes.MODE_2D)
                && (gp.display_mode == modes.MODE_FID) && (gp.block_2D > 0)) {
            gp.block_2D--;
        } else if ((q.data_type == data_types.BRUKER) && (gp.block_2D > 0)
                && (gp.display_mode == modes.MODE_1D) && (gp.n_traces > 0)) {
            // step back through 1D Bruker files
            gp.block_2D--;
            // Copies the SI real and imaginary points of the chosen stacked trace into the display
            // arrays.
            for (int i = 0; i < q.SI; ++i) {
                gp.data_array[i] = gp.stack_trace[gp.block_2D].data[i];
                gp.i_data_array[i] = gp.stack_trace[gp.block_2D].idata[i];
            }
        } else if (((q.data_mode == modes.MODE_2D)
                || (q.data_mode == modes.MODE_3D)) && (gp.n_traces == 0)) {
            // step back through Bruker 2D files
            if (gp.block_2D > 0 && gp.rows_real != null
                    && gp.display_mode == modes.MODE_1D) {
                gp.block_2D--;
                Util_2D.load_display_2D_direct(gp.block_2D, gp, p, q);
            } else if (gp.active_slice > 0) {
                gp.active_slice = gp.active_slice - 1;
            }
        } else if (((q.data_type == data_types.VNMR)
                || (q.data_type == data_types.CDFF)) && (gp.vblock > 1)) {
            // step back through VNMR files
            gp.vblock--;
            p.PH_mod = phasing.CONSTANTS; // override prev settings
            // VNMR/CDFF blocks are reprocessed from scratch instead of being copied from memory.
            Proc_1D.proc_1D(gp, p, q);
        }
        update_spect = true;
        canvas.redraw();
    }

    /**
     * Mirrors prevBlockButtonClick with upper limits: q_f1.TD - 1 for FID rows, n_traces - 1 for
     * stacked traces, q_f1.SI - 1 for 2D rows, nslices - 1 for slices and q.nblocks for vblock.
     */
    public static void nextBlockButtonClick() {
        if ((q.data_mode == modes.MODE_2D)
                && (gp.display_mode == modes.MODE_FID)
                && (gp.block_2D < q_f1.TD - 1)) {
            gp.block_2D++;
        } else if ((q.data_type == data_types.BRUKER)
                && (gp.block_2D < gp.n_traces - 1)
                && (gp.display_mode == modes.MODE_1D) && (gp.n_traces > 0)) {
            // step forward through 1D Bruker files
            gp.block_2D++;
            for (int i = 0; i < q.SI; ++i) {
                gp.data_array[i] = gp.stack_trace[gp.block_2D].data[i];
                gp.i_data_array[i] = gp.stack_trace[gp.block_2D].idata[i];
            }
        } else if (((q.data_mode == modes.MODE_2D)
                || (q.data_mode == modes.MODE_3D)) && (gp.n_traces == 0)) {
            // step forward through Bruker 2D files
            if (gp.block_2D < q_f1.SI - 1 && gp.rows_real != null
                    && gp.display_mode == modes.MODE_1D) {
                gp.block_2D++;
                Util_2D.load_display_2D_direct(gp.block_2D, gp, p, q);
            } else if (gp.active_slice < gp.nslices - 1) {
                gp.active_slice = gp.active_slice + 1;
            }
        } else if (((q.data_type == data_types.VNMR)
                || (q.data_type == data_types.CDFF))
                        && (gp.vblock < q.nblocks)) {
            // step forward through VNMR files
            gp.vblock++;
            p.PH_mod = phasing.CONSTANTS; // override prev settings
            Proc_1D.proc_1D(gp, p, q);
        }
        update_spect = true;
        canvas.redraw();
    }

    /**
     * Toggles between drawing positive contours only and drawing both signs, recomputing the
     * contour colours to match. The button text names the state the next click selects.
     */
    public static void posOnlyButtonClick() {
        if (gp.pos_only) {
            // draw in both pos. AND neg contours
            gp.pos_only = false;
            posOnlyButton.setText("Pos Only");
            posOnlyButton.setToolTipText("Switch to positive only contours");

            Util_2D.calc_default_colours(gp);
        } else {
            // only draw positive contours
            gp.pos_only = true;
            posOnlyButton.setText("Pos/Neg");
            posOnlyButton.setToolTipText("Switch to positive and negative contours");

            Util_2D.calc_pos_only_colors(gp);
        }
        gp.new_2D_view = true;

        update_spect = true;
        canvas.redraw();
    }

    /**
     * Toggles between image and contour display. Any other display_2D value stays unchanged, but a
     * redraw is still requested.
     */
    public static void contourButtonClick() {
        if (gp.display_2D == display_modes.IMAGE) {
            // contour mode
            gp.display_2D = display_modes.CONTOUR;
            contourButton.setText("Image");
            contourButton.setToolTipText("Switch to 2D image mode");
        } else if (gp.display_2D == display_modes.CONTOUR) {
            // image mode
            gp.display_2D = display_modes.IMAGE;
            contourButton.setText("Contour");
            contourButton.setToolTipText("Switch to 2D contour mode");
        }
        gp.new_2D_view = true;
        update_spect = true;
        canvas.redraw();
    }

    /**
     * Cycles the mouse trace mode ROWS -> COLUMNS -> LABEL -> ROWS. The button text names the next
     * mode, and the status line describes the mouse actions, with a longer form when slices exist.
     */
    public static void colButtonClick() {
        if (gp.row_col == trace_modes.ROWS) {
            gp.row_col = trace_modes.COLUMNS;
            colButton.setText("Label");
            colButton.setToolTipText("Switch to\n 2D peak label mode");
            if (gp.nslices < 1) {
                statusStripLabel4
                        .setText("  Mouse:  (set cursor,  zoom,  extract column)");
            } else {
                statusStripLabel4
                        .setText("  Mouse:  (set cursor / select trace,  zoom,  extract column)");
            }
        } else if (gp.row_col == trace_modes.COLUMNS) {
            gp.row_col = trace_modes.LABEL;
            colButton.setText("Rows");
            colButton.setToolTipText("Switch to rows mode");
            if (gp.nslices < 1) {
                statusStripLabel4
                        .setText("  Mouse:  (set cursor,  zoom,  Label Peak)");
            } else {
                statusStripLabel4
                        .setText("  Mouse:  (set cursor / select trace,  zoom,  Label Peak)");
            }
        } else if (gp.row_col == trace_modes.LABEL) {
            gp.row_col = trace_modes.ROWS;
            colButton.setText("Col");
            colButton.setToolTipText("Switch to columns mode");
            if (gp.nslices < 1) {
                statusStripLabel4
                        .setText("  Mouse:  (set cursor,  zoom,  extract row)");
            } else {
                statusStripLabel4
                        .setText("  Mouse:  (set cursor / select trace,  zoom,  extract row)");
            }
        }
        // Cleared only after the status text has used the old slice count, so every switch also
        // drops all slices and cursors.
        gp.nslices = 0;
        gp.cursor_flag = 0;

        update_spect = true;
        canvas.redraw();
    }
}
