-- Data of the servers' stand-in (see StubServer) for its marketing actions: the principals' campaigns,
-- the marketing support awarded to dealers with the products each award commits to (kept under the
-- award's process reference), the budget types and the announcements.

CREATE TABLE mkt_budget_types (id INT PRIMARY KEY, budget_type_name VARCHAR(40));
CREATE TABLE mkt_campaigns (id INT AUTO_INCREMENT PRIMARY KEY, principal_id INT, marketing_code VARCHAR(20),
  marketing_name VARCHAR(80), marketing_description VARCHAR(400), product_category VARCHAR(40), start_date DATE,
  end_date DATE, created_date DATE, status VARCHAR(20), last_updated_user VARCHAR(40));
-- every process reference handed out, with the principal it belongs to; an award may or may not follow
CREATE SEQUENCE mkt_process_reference_seq START WITH 100;
CREATE TABLE mkt_process_references (id INT AUTO_INCREMENT PRIMARY KEY, process_reference VARCHAR(20) UNIQUE,
  principal_id INT);
CREATE TABLE mkt_awards (id INT AUTO_INCREMENT PRIMARY KEY, process_reference VARCHAR(20) UNIQUE, principal_id INT,
  marketing_header_id INT, dealer_id INT, total_support_budget DECIMAL(14,2), budget_type_id INT, start_date DATE,
  end_date DATE, created_date DATE, status VARCHAR(20), last_updated_user VARCHAR(40));
CREATE TABLE mkt_award_products (id INT AUTO_INCREMENT PRIMARY KEY, process_reference VARCHAR(20), product_id INT,
  quantity INT, amount DECIMAL(14,2));
CREATE TABLE mkt_announcements (id INT AUTO_INCREMENT PRIMARY KEY, principal_id INT, info_name VARCHAR(80),
  info_description VARCHAR(400), start_date DATE, end_date DATE, created_at DATE, status VARCHAR(20),
  last_updated_user VARCHAR(40));

INSERT INTO mkt_budget_types VALUES (1, 'Cash'), (2, 'Voucher'), (3, 'Co-op Advertising');

INSERT INTO mkt_campaigns (principal_id, marketing_code, marketing_name, marketing_description, product_category,
  start_date, end_date, created_date, status, last_updated_user) VALUES
  (1, 'MC-2501', 'Back to School', 'Smartphones for students', 'Smartphone', DATE '2025-07-01', DATE '2025-09-30', DATE '2025-06-15', 'ACTIVE', 'principal'),
  (1, 'MC-2502', 'Year End Sale', 'Every line at year-end prices', 'ALL', DATE '2025-10-01', DATE '2025-12-31', DATE '2025-09-15', 'ACTIVE', 'principal'),
  (1, 'MC-2601', 'New Year Push', 'Lite and tablet bundles', 'ALL', DATE '2026-01-01', DATE '2026-03-31', DATE '2025-12-15', 'ACTIVE', 'principal'),
  (1, 'MC-2602', 'Tablet Month', 'Tablets with a free cover', 'Tablet', DATE '2026-04-01', DATE '2026-06-30', DATE '2026-03-15', 'ACTIVE', 'principal'),
  (1, 'MC-2603', 'Mid Year Deals', 'Tablet Max trade-in', 'Tablet', DATE '2026-07-01', DATE '2026-09-30', DATE '2026-06-15', 'ACTIVE', 'principal'),
  (1, 'MC-2604', 'Festive Bundle', 'Chargers with every phone', 'Accessory', DATE '2026-10-01', DATE '2026-12-31', DATE '2026-09-15', 'ACTIVE', 'principal'),
  (1, 'MC-2605', 'Launch Week', 'Alpha Pro launch week', 'Smartphone', DATE '2026-11-01', DATE '2026-11-07', DATE '2026-10-01', 'ACTIVE', 'principal'),
  (2, 'MB-2601', 'Beta Book Drive', 'Notebooks for offices', 'Notebook', DATE '2026-01-01', DATE '2026-03-31', DATE '2025-12-15', 'ACTIVE', 'beta');

INSERT INTO mkt_process_references (process_reference, principal_id) VALUES ('PR00001', 1), ('PR00002', 1),
  ('PR00003', 1), ('PR00004', 1), ('PR00005', 1), ('PR00006', 1), ('PR00007', 1), ('PR00008', 2);
INSERT INTO mkt_awards (process_reference, principal_id, marketing_header_id, dealer_id, total_support_budget,
  budget_type_id, start_date, end_date, created_date, status, last_updated_user) VALUES
  ('PR00001', 1, 1, 1, 3000.00, 1, DATE '2025-07-01', DATE '2025-09-30', DATE '2025-06-20', 'ACTIVE', 'principal'),
  ('PR00002', 1, 2, 2, 2500.00, 2, DATE '2025-10-01', DATE '2025-12-31', DATE '2025-09-20', 'ACTIVE', 'principal'),
  ('PR00003', 1, 3, 3, 4000.00, 1, DATE '2026-01-01', DATE '2026-03-31', DATE '2025-12-20', 'ACTIVE', 'principal'),
  ('PR00004', 1, 3, 4, 1500.00, 3, DATE '2026-01-01', DATE '2026-03-31', DATE '2025-12-21', 'ACTIVE', 'principal'),
  ('PR00005', 1, 4, 1, 2000.00, 2, DATE '2026-04-01', DATE '2026-06-30', DATE '2026-03-20', 'ACTIVE', 'principal'),
  ('PR00006', 1, 5, 2, 3500.00, 3, DATE '2026-07-01', DATE '2026-09-30', DATE '2026-06-20', 'ACTIVE', 'principal'),
  ('PR00007', 1, 6, 3, 1000.00, 1, DATE '2026-10-01', DATE '2026-12-31', DATE '2026-09-20', 'ACTIVE', 'principal'),
  ('PR00008', 2, 8, 1, 5000.00, 1, DATE '2026-01-01', DATE '2026-03-31', DATE '2025-12-20', 'ACTIVE', 'beta');
INSERT INTO mkt_award_products (process_reference, product_id, quantity, amount) VALUES
  ('PR00001', 1, 10, 18000.00), ('PR00001', 2, 5, 13000.00),
  ('PR00002', 2, 8, 20800.00), ('PR00002', 3, 6, 5400.00),
  ('PR00003', 3, 10, 9000.00), ('PR00003', 4, 4, 6000.00),
  ('PR00004', 3, 5, 4500.00),
  ('PR00005', 4, 6, 9000.00), ('PR00005', 5, 3, 6600.00),
  ('PR00006', 5, 5, 11000.00),
  ('PR00007', 6, 20, 1600.00),
  ('PR00008', 7, 3, 9600.00);

INSERT INTO mkt_announcements (principal_id, info_name, info_description, start_date, end_date, created_at, status,
  last_updated_user) VALUES
  (1, 'Price list update', 'New dealer prices for smartphones', DATE '2025-07-01', DATE '2025-07-31', DATE '2025-06-25', 'ACTIVE', 'principal'),
  (1, 'Stock take', 'Quarterly stock take at every outlet', DATE '2025-09-25', DATE '2025-09-30', DATE '2025-09-01', 'INACTIVE', 'principal'),
  (1, 'Year end closing', 'Claims for 2025 close on 31 December', DATE '2025-12-01', DATE '2025-12-31', DATE '2025-11-20', 'ACTIVE', 'principal'),
  (1, 'Alpha Tab Max arrives', 'Orders open for the Tab Max', DATE '2026-03-01', DATE '2026-03-31', DATE '2026-02-20', 'ACTIVE', 'principal'),
  (1, 'Dealer conference', 'Annual dealer conference in Kuala Lumpur', DATE '2026-05-10', DATE '2026-05-12', DATE '2026-04-01', 'ACTIVE', 'principal'),
  (1, 'Warranty terms', 'Two-year warranty on all tablets', DATE '2026-07-01', DATE '2026-12-31', DATE '2026-06-20', 'ACTIVE', 'principal'),
  (1, 'Festive hours', 'Support desk hours over the festive season', DATE '2026-12-20', DATE '2026-12-31', DATE '2026-12-01', 'ACTIVE', 'principal'),
  (2, 'Beta notebook launch', 'Beta Book Air launch briefing', DATE '2026-01-10', DATE '2026-01-10', DATE '2026-01-02', 'ACTIVE', 'beta');
