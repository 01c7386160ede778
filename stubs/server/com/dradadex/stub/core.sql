-- Data of the servers' stand-in (see StubServer): the people, products and sales every area reads.
-- Passwords are stored as the md5 hex the app sends.

CREATE TABLE principals (id INT PRIMARY KEY, name VARCHAR(80), code VARCHAR(20));
CREATE TABLE regions (region_code VARCHAR(20) PRIMARY KEY, states VARCHAR(200));
CREATE TABLE distributors (id INT PRIMARY KEY, principal_id INT, first_name VARCHAR(80), code VARCHAR(20),
  contact_person VARCHAR(80), email VARCHAR(80), phone VARCHAR(30), fax VARCHAR(30), address VARCHAR(200),
  state VARCHAR(40), region_code VARCHAR(20));
CREATE TABLE dealers (id INT PRIMARY KEY, business_name VARCHAR(80), code VARCHAR(20), dealer_type VARCHAR(20),
  contact_person VARCHAR(80), email VARCHAR(80), phone VARCHAR(30), fax VARCHAR(30), address VARCHAR(200),
  state VARCHAR(40), region_code VARCHAR(20));
-- which principals (merchants) a dealer sells, and through which distributor
CREATE TABLE dealer_merchants (dealer_id INT, principal_id INT, distributor_id INT);
CREATE TABLE associates (id INT PRIMARY KEY, dealer_id INT, name VARCHAR(80), email VARCHAR(80), phone VARCHAR(30));
CREATE TABLE outlets (id INT AUTO_INCREMENT PRIMARY KEY, dealer_id INT, code VARCHAR(20), name VARCHAR(80),
  tel VARCHAR(30), fax VARCHAR(30), address VARCHAR(200));
CREATE TABLE product_categories (id INT PRIMARY KEY, principal_id INT, name VARCHAR(40), sort_id INT);
CREATE TABLE products (id INT PRIMARY KEY, category_id INT, sku_code VARCHAR(20), product_name VARCHAR(80),
  unit_price DECIMAL(12,2), standard_points INT, standard_cash DECIMAL(12,2));
CREATE TABLE periods (period_code VARCHAR(10) PRIMARY KEY, period_year INT, start_date DATE, end_date DATE);
-- kind SELL_THRU: a distributor sells to a dealer (the dealer's buy-in); SELL_OUT: a dealer sells to a customer
CREATE TABLE sales (id INT AUTO_INCREMENT PRIMARY KEY, kind VARCHAR(10), principal_id INT, distributor_id INT,
  dealer_id INT, associate_id INT, outlet_id INT, product_id INT, sale_date DATE, period_code VARCHAR(10),
  quantity INT, unit_price DECIMAL(12,2), sales_amount DECIMAL(14,2), standard_points INT,
  standard_cash DECIMAL(12,2), bonus_cash DECIMAL(12,2), campaign_code VARCHAR(20), entry_id INT);
CREATE TABLE targets (principal_id INT, distributor_id INT, dealer_id INT, period_code VARCHAR(10),
  quantity_target INT, sales_amount_target DECIMAL(14,2), budget DECIMAL(14,2));
CREATE TABLE users (id INT PRIMARY KEY, username VARCHAR(40), md5_password VARCHAR(32), account_type VARCHAR(20),
  account_type2 VARCHAR(20), email VARCHAR(80), customer_name VARCHAR(80), image_url VARCHAR(200), ref_id INT,
  associate_id INT);

INSERT INTO principals VALUES (1, 'Principal Alpha', 'PA'), (2, 'Principal Beta', 'PB');
INSERT INTO regions VALUES ('Central', 'Selangor,Kuala Lumpur'), ('Northern', 'Penang,Kedah'), ('Southern', 'Johor,Melaka');
INSERT INTO distributors VALUES
  (1, 1, 'North Star Distribution', 'DS01', 'Alan Tan', 'alan@northstar.example', '04-2220001', '04-2220002', '12 Jalan Pantai, Georgetown', 'Penang', 'Northern'),
  (2, 1, 'Capital Trading', 'DS02', 'Beth Lim', 'beth@capital.example', '03-7770001', '03-7770002', '8 Jalan Ampang, Kuala Lumpur', 'Kuala Lumpur', 'Central'),
  (3, 2, 'Southern Supply', 'DS03', 'Chong Wei', 'chong@southern.example', '07-3330001', '07-3330002', '3 Jalan Wong Ah Fook, Johor Bahru', 'Johor', 'Southern');
INSERT INTO dealers VALUES
  (1, 'Mobile World', 'DL01', 'Gold', 'Daniel Ng', 'daniel@mobileworld.example', '03-5550001', '03-5550002', '21 Jalan SS2, Petaling Jaya', 'Selangor', 'Central'),
  (2, 'Gadget Hub', 'DL02', 'Silver', 'Eva Goh', 'eva@gadgethub.example', '04-6660001', '04-6660002', '5 Lebuh Chulia, Georgetown', 'Penang', 'Northern'),
  (3, 'Phone Corner', 'DL03', 'Silver', 'Farid Ali', 'farid@phonecorner.example', '04-7310001', '04-7310002', '9 Jalan Langgar, Alor Setar', 'Kedah', 'Northern'),
  (4, 'Smart Shop', 'DL04', 'Bronze', 'Grace Ong', 'grace@smartshop.example', '07-2240001', '07-2240002', '14 Jalan Hang Tuah, Melaka', 'Melaka', 'Southern');
INSERT INTO dealer_merchants VALUES (1, 1, 2), (1, 2, 3), (2, 1, 1), (3, 1, 1), (4, 1, 2), (4, 2, 3);
INSERT INTO associates VALUES (1, 1, 'Henry Teo', 'henry@mobileworld.example', '012-3456701'),
  (2, 1, 'Ivy Chan', 'ivy@mobileworld.example', '012-3456702');
INSERT INTO outlets (dealer_id, code, name, tel, fax, address) VALUES
  (1, 'OT01', 'Mobile World PJ', '03-5550011', '03-5550012', '21 Jalan SS2, Petaling Jaya'),
  (1, 'OT02', 'Mobile World Subang', '03-5630011', '03-5630012', '2 Jalan SS15, Subang Jaya'),
  (2, 'OT03', 'Gadget Hub Georgetown', '04-6660011', '04-6660012', '5 Lebuh Chulia, Georgetown'),
  (4, 'OT04', 'Smart Shop Melaka', '07-2240011', '07-2240012', '14 Jalan Hang Tuah, Melaka');
INSERT INTO product_categories VALUES (1, 1, 'Smartphone', 1), (2, 1, 'Tablet', 2), (3, 1, 'Accessory', 3),
  (4, 2, 'Notebook', 1), (5, 2, 'Monitor', 2);
INSERT INTO products VALUES
  (1, 1, 'SP-100', 'Alpha One', 1800.00, 180, 18.00),
  (2, 1, 'SP-200', 'Alpha Pro', 2600.00, 260, 26.00),
  (3, 1, 'SP-050', 'Alpha Lite', 900.00, 90, 9.00),
  (4, 2, 'TB-100', 'Alpha Tab', 1500.00, 150, 15.00),
  (5, 2, 'TB-200', 'Alpha Tab Max', 2200.00, 220, 22.00),
  (6, 3, 'AC-010', 'Alpha Charger', 80.00, 8, 0.80),
  (7, 4, 'NB-100', 'Beta Book', 3200.00, 320, 32.00),
  (8, 4, 'NB-200', 'Beta Book Air', 4100.00, 410, 41.00),
  (9, 5, 'MN-024', 'Beta View 24', 700.00, 70, 7.00);
INSERT INTO periods VALUES
  ('2025-Q3', 2025, DATE '2025-07-01', DATE '2025-09-30'), ('2025-Q4', 2025, DATE '2025-10-01', DATE '2025-12-31'),
  ('2026-Q1', 2026, DATE '2026-01-01', DATE '2026-03-31'), ('2026-Q2', 2026, DATE '2026-04-01', DATE '2026-06-30'),
  ('2026-Q3', 2026, DATE '2026-07-01', DATE '2026-09-30'), ('2026-Q4', 2026, DATE '2026-10-01', DATE '2026-12-31');

-- 144 sales: two of each kind for every dealer, merchant and quarter; reproducible from the row number
INSERT INTO sales (kind, principal_id, distributor_id, dealer_id, associate_id, outlet_id, product_id, sale_date,
  period_code, quantity, unit_price, sales_amount, standard_points, standard_cash, bonus_cash, campaign_code)
SELECT s.kind, m.principal_id, m.distributor_id, m.dealer_id,
  CASE WHEN s.kind = 'SELL_OUT' AND m.dealer_id = 1 AND MOD(s.x / 6, 3) > 0 THEN MOD(s.x / 6, 2) + 1 END,
  (SELECT MIN(o.id) FROM outlets o WHERE o.dealer_id = m.dealer_id),
  p.id, DATEADD('DAY', MOD(s.x * 7, 80), pe.start_date), pe.period_code,
  s.q, p.unit_price, s.q * p.unit_price, s.q * p.standard_points, s.q * p.standard_cash,
  CASE WHEN MOD(s.x, 4) = 0 THEN s.q * 5.00 ELSE 0 END, NULL
FROM (SELECT X AS x, CASE WHEN MOD(X / 36, 2) = 0 THEN 'SELL_THRU' ELSE 'SELL_OUT' END AS kind,
        MOD(X * 5, 7) + 1 AS q FROM SYSTEM_RANGE(0, 143)) s
JOIN (SELECT ROWNUM() - 1 AS n, dealer_id, principal_id, distributor_id FROM
        (SELECT * FROM dealer_merchants ORDER BY dealer_id, principal_id)) m ON m.n = MOD(s.x, 6)
JOIN (SELECT ROWNUM() - 1 AS n, period_code, start_date FROM (SELECT * FROM periods ORDER BY period_code)) pe
  ON pe.n = MOD(s.x / 6, 6)
JOIN products p ON p.id = (SELECT MIN(pp.id) + MOD(s.x / 6 + s.x / 72, COUNT(*)) FROM products pp JOIN product_categories c
  ON c.id = pp.category_id WHERE c.principal_id = m.principal_id);

INSERT INTO targets
SELECT principal_id, distributor_id, dealer_id, p.period_code, 12, 20000.00, 3000.00
FROM dealer_merchants, periods p;

INSERT INTO users VALUES
  (1, 'principal', '8d362a1a8e7d9ad93b57577ccbb641fd', 'PRINCIPAL', 'PRINCIPAL', 'principal@alpha.example', 'Principal Alpha', '/img/avatar1.png', 1, NULL),
  (2, 'distributor', '4e635e370ab2504c982c1e988efefd4b', 'DISTRIBUTOR', 'DISTRIBUTOR', 'alan@northstar.example', 'North Star Distribution', '', 1, NULL),
  (3, 'dealer', '9984b338a2c088f541ef7278e29ed446', 'DEALER', 'DEALER', 'daniel@mobileworld.example', 'Mobile World', '', 1, NULL),
  (4, 'associate', '0ee49f26a1665bcc5d9e9398608fd432', 'DEALER', 'ASSOCIATE', 'henry@mobileworld.example', 'Henry Teo', '', 1, 1);
